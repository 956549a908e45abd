/*
 * Answers each SNTP client request on a loopback port from a daemon thread, with reference,
 * receive and transmit times from this machine's own clock. Unlike a real stratum-1 server, it
 * follows no reference clock and keeps no sync state.
 */
package servidor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Servidor SNTP mínimo em 127.0.0.1 (porta livre): a cada pedido de cliente (modo 3, 48 bytes) responde
 * em modo 4, estrato 1, com o relógio desta máquina; originate = transmit do pedido.
 */
class ServidorNtp implements Runnable {

    /** Segundos de 1900-01-01 (era NTP) a 1970-01-01. */
    private static final long SEGUNDOS_1900_1970 = 2208988800L;

    private final DatagramSocket socket;

    ServidorNtp() throws SocketException, UnknownHostException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "servidor-ntp");
        t.setDaemon(true);
        t.start();
    }

    int getPorta() {
        return socket.getLocalPort();
    }

    void parar() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] pedido = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket pacote = new DatagramPacket(pedido, pedido.length);
                socket.receive(pacote);
                long recebido = System.currentTimeMillis();
                if (pacote.getLength() < 48 || (pedido[0] & 7) != 3) {
                    continue;
                }
                byte[] r = new byte[48];
                r[0] = (byte) (((pedido[0] >> 3) & 7) << 3 | 4); // LI 0, versão do pedido, modo 4
                r[1] = 1;                                        // estrato 1
                r[2] = pedido[2];                                // poll
                r[3] = (byte) -20;                               // precisão ~1 µs
                r[12] = 'L'; r[13] = 'O'; r[14] = 'C'; r[15] = 'L';
                escrever(r, 16, recebido);                       // referência
                System.arraycopy(pedido, 40, r, 24, 8);          // originate = transmit do cliente
                escrever(r, 32, recebido);                       // receive
                escrever(r, 40, System.currentTimeMillis());     // transmit
                socket.send(new DatagramPacket(r, r.length, pacote.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Carimbo NTP de 64 bits (segundos desde 1900 + fração de 2^32) em b[pos..pos+7]. */
    private static void escrever(byte[] b, int pos, long millis) {
        long segundos = millis / 1000 + SEGUNDOS_1900_1970;
        long fracao = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[pos + i] = (byte) (segundos >>> (24 - 8 * i));
            b[pos + 4 + i] = (byte) (fracao >>> (24 - 8 * i));
        }
    }
}
