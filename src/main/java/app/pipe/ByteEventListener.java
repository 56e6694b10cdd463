package app.pipe;

import session.Session;

/**
 * 按附带字节数（1～4 个）区分的事件回调。
 */
public interface ByteEventListener {
    
    /**
     * 附带 1 个字节的事件
     */
    void onSingleEvent(Session session, int cmd, byte b0);

    /**
     * 附带 2 个字节的事件
     */
    void onPairEvent(Session session, int cmd, byte b1, byte b2);

    /**
     * 附带 3 个字节的事件
     */
    void onTripleEvent(Session session, int cmd, byte b1, byte b2, byte b3);

    /**
     * 附带 4 个字节的事件
     */
    void onQuadEvent(Session session, int cmd, byte b1, byte b2, byte b3, byte b4);
}
