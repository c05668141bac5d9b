/*
 * Plays the drone on loopback for the tests. A UDP socket on ConfigureInfo.UDP_PORT receives stick
 * packets. A TCP server on ConfigureInfo.TCP_PORT accepts the app's links, and each link gets a
 * daemon reader thread that unwraps 0xFF-framed messages into a shared queue. Tests construct it,
 * call awaitLink, then use packet, message or send. close shuts every socket, which ends the
 * acceptor and reader threads through their IOException.
 */
package com.valdelix.macrochip;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.*;
import java.net.*;
import java.util.List;
import java.util.concurrent.*;

/** Plays the drone on loopback: takes the app's UDP stick packets and TCP messages, and sends it messages. */
public class FakeDevice implements Closeable {
    private final DatagramSocket udp;
    private final ServerSocket tcp = new ServerSocket();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /**
     * Payloads with the start byte, length and checksum removed, filled by the reader threads and
     * drained by message().
     */
    private final BlockingQueue<byte[]> messages = new LinkedBlockingQueue<>();

    public FakeDevice() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Created unbound so that reuse-address can be set before bind, which is the only point
        // where it takes effect.
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(loopback, ConfigureInfo.UDP_PORT));
        // After 3 s without a datagram, packet() throws SocketTimeoutException instead of blocking
        // the test.
        udp.setSoTimeout(3000);
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(loopback, ConfigureInfo.TCP_PORT));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    // Throws once close() closes the server socket, which is the only way this
                    // loop ends.
                    Socket client = tcp.accept();
                    clients.add(client);
                    // Each link has its own reader, so a blocking read never holds up accepting
                    // further links.
                    Thread reader = new Thread(() -> read(client));
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException closed) {
                // device switched off
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                // Any byte other than 0xFF is skipped until the next frame start.
                if (in.readUnsignedByte() != 0xFF) {
                    continue;
                }
                // Reads n payload bytes plus the checksum byte; for example FF 02 'f' 'r' cs reads
                // 3 bytes and queues {'f','r'}, dropping the checksum.
                byte[] frame = new byte[in.readUnsignedByte() + 1];
                in.readFully(frame);
                messages.add(java.util.Arrays.copyOf(frame, frame.length - 1));
            }
        } catch (IOException closed) {
            // link closed
        }
    }

    /** The next stick packet the app sent. */
    public byte[] packet() throws IOException {
        DatagramPacket p = new DatagramPacket(new byte[64], 64);
        udp.receive(p);
        return java.util.Arrays.copyOf(p.getData(), p.getLength());
    }

    /** The payload of the next TCP message from the app, or null after the timeout. */
    public byte[] message(long timeoutMs) throws InterruptedException {
        return messages.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Waits until the app's link has connected. */
    public void awaitLink() throws InterruptedException {
        // Gives up after 40 × 100 ms, about 4 s, and returns normally even if no link has
        // connected.
        for (int i = 0; i < 40 && clients.isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    /** Sends one framed message (0xFF, n, payload, checksum) to the app. */
    public void send(byte... payload) throws IOException {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) payload.length;
        // The checksum starts from the length and adds the signed payload bytes; for {2,'d','e'}:
        // 3+2+100+101 = 206, so 0xFF-206 = 49.
        int sum = payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = payload[i];
            sum += payload[i];
        }
        frame[frame.length - 1] = (byte) (0xFF - sum);
        // With no connected link, nothing is sent.
        for (Socket client : clients) {
            client.getOutputStream().write(frame);
        }
    }

    @Override
    public void close() throws IOException {
        // Closing these makes accept and every blocked read throw, ending the daemon threads.
        udp.close();
        tcp.close();
        for (Socket client : clients) {
            client.close();
        }
    }
}
