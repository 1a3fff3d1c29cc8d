// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(String detailMessage) {
        super(detailMessage);
    }

    public IllegalDataException(Throwable throwable) {
        super(throwable);
    }
}
