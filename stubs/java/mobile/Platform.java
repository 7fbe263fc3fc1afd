// Stand-in for the native proxy engine's platform callback interface (gomobile binding).
package mobile;

public interface Platform {
    String packageName(long uid, String srcIp, long srcPort, String dstIp, long dstPort);

    boolean protectSocket(long fd);
}
