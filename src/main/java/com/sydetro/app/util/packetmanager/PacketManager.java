/*
 * Connects the app to two caller-supplied transports. Sent packets queue in outgoing, and the send
 * thread cuts each batch into fragments and passes every fragment to both the binary and the text
 * sender. Incoming fragments from either receive method are grouped per packet id by
 * FragmentAssembler. Complete packets pass DuplicateFilter into the OrderedPacketQueue, and the
 * dispatch thread calls the handlers registered for their msgType. A cleanup thread drops
 * assemblers older than 32 seconds. start must run before stop, which clears running and joins all
 * three threads.
 */
package com.sydetro.app.util.packetmanager;

import com.a.a.d_2;
import com.a.a.e_2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * <p>网络数据包管理器</p>
 *
 * <p>发送逻辑：
 * PacketManager会把所有需要发送的数据包保存到outgoing，并由后台发送线程执行发送。
 * 发送线程会把多个数据包进行合并，并切分成多个数据段(Fragment)通过sender发出</p>
 *
 * <p>接收逻辑：
 * 接收到的数据Fragment片段会存放到assemblers中。
 * 当某个消息ID的Fragment被完整接收后，会解析为Packet并被存放到inbox中。
 * 然后由后台调度线程从inbox中按照每个用户的来源序号依次弹出，并由相应的Handler执行。</p>
 *
 * <p>如果未设置BinarySender/TextSender，则发送线程每秒检查一次</p>
 */
public class PacketManager {

    private static final d_2 log = e_2.a( PacketManager.class.getSimpleName() ).a();

    private int userId;

    private BinarySender binarySender;
    private TextSender textSender;

    private Thread sendThread;
    private Thread cleanupThread;
    private Thread dispatchThread;
    // 为了能保证按片顺序， 使用单线程(serial)来回调所有handlers
    private List<HandlerEntry> handlers = new ArrayList<HandlerEntry>();
    /**
     * Guards handlers. Dispatch holds it while calling handlers, so addHandler waits until the
     * current batch has been delivered.
     */
    private Object lock = new Object();

    private BlockingQueue<Packet> outgoing = new LinkedBlockingQueue<Packet>();
    // KEY: packetId
    private Map<String, FragmentAssembler> assemblers = new HashMap<String, FragmentAssembler>();
    private OrderedPacketQueue inbox = new OrderedPacketQueue();
    // 决定receive过来的消息是否已经处理过
    private DuplicateFilter duplicateFilter = new DuplicateFilter();


    /**
     * Starts at 0 and is advanced only inside synchronized nextSequence, so concurrent send calls
     * never share a number.
     */
    private int sequence;
    /**
     * volatile so that all three threads see stop's write of false.
     */
    private volatile boolean running;

    /**
     * 创建PacketManager 对象
     * @param userId 用户ID
     */
    public PacketManager( int userId ) {
        this.userId = userId;
        this.binarySender = null;
        this.textSender = null;
        this.sequence = 0;
        this.running = true;
    }

    /**
     * @return 0 start success
     */
    public int start() {
        running = true;

        sendThread = new Thread( new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        } );
        sendThread.start();

        dispatchThread = new Thread( new Runnable() {
            @Override
            public void run() {
                dispatchLoop();
            }
        } );
        dispatchThread.start();

        cleanupThread = new Thread( new Runnable() {
            @Override
            public void run() {
                cleanupLoop();
            }
        } );
        cleanupThread.start();
        log.a( "start packetmanager success" );

        return 0;
    }

    /**
     * @return 0 stop success
     */
    public int stop() {
        try {
            running = false;
            sendThread.join();
            cleanupThread.join();
            dispatchThread.join();
            log.a("stop packetmanager success");
        } catch ( InterruptedException ex ) {
            log.a( "", ex );
        }
        return 0;
    }

    /**
     * @return seq for the sender, -1 if interrupted
     */
    public int send(String msgType, Object payload) {
        // The number is taken before the put, so an interrupted put still uses it up and returns
        // -1.
        int seq = nextSequence();
        try {
            outgoing.put( new Packet( this.getUserId(), msgType, seq, payload ) );
        } catch ( InterruptedException ex ) {
            log.a( "", ex );
            seq = -1;
        }
        return seq;
    }

    public int addHandler(String msgType, PacketListener handler) {
        synchronized ( this.lock ) {
            handlers.add( new HandlerEntry( msgType, handler ) );
        }
        return 0;
    }

    /**
     * Synchronized with receiveBytes and cleanupLoop so that assemblers is never changed by two
     * threads at once. A fragment that fails to parse comes back null and is dropped.
     */
    public synchronized void receiveText( String base64 ) {
        PacketFragment fragment = PacketFragment.fromBase64(base64);
        if(fragment != null) {
            this.assembleMessage(fragment);
        }
    }

    public synchronized void receiveBytes( byte[] pkt ) {
        PacketFragment fragment = PacketFragment.fromBytes(pkt);
        if(fragment != null) {
            this.assembleMessage(fragment);
        }
    }

    public synchronized void setBinarySender(BinarySender sender) {
        this.binarySender = sender;
    }

    public synchronized void setTextSender(TextSender sender) {
        this.textSender = sender;
    }

    private synchronized BinarySender getBinarySender() {
        return this.binarySender;
    }
    private synchronized TextSender getTextSender() {
        return this.textSender;
    }
    private int getUserId() {
        return this.userId;
    }
    private synchronized int nextSequence() {
        return this.sequence++;
    }

    private boolean isRunning() {
        return this.running;
    }

    private void sendLoop() {
        while( this.isRunning() ) {
            try {
                BinarySender bin = this.getBinarySender();
                TextSender txt = this.getTextSender();
                // Both senders are required. Until each is set, queued packets stay in outgoing
                // and the loop sleeps a second at a time.
                if( bin == null || txt == null ) {
                    // no binary or text available, sleep 1 second
                    Thread.sleep(1000);
                    continue;
                }
                List<Packet> packets = new ArrayList<Packet>();
                // The 100 ms wait keeps the running flag checked. drainTo then takes everything
                // else queued, so all of it is fragmented as one batch.
                Packet pkt = this.outgoing.poll(100, TimeUnit.MILLISECONDS);
                if(pkt != null) {
                    packets.add(pkt);
                    this.outgoing.drainTo(packets);
                }
                if(packets.size() == 0) {
                    // no packets to send, continue
                    continue;
                }
                // The whole batch goes to Packet.getFragments with the limit 1024. Each fragment
                // goes out on both transports, followed by a 34 ms pause, so 5 fragments take at
                // least 170 ms. An exception abandons the batch's remaining fragments, since its
                // packets have already left outgoing.
                for(PacketFragment fragment : Packet.getFragments(1024, packets)) {
                    bin.send(fragment.getId(), fragment.toBytes());
                    txt.send( fragment.getId(), fragment.toBase64());
                    Thread.sleep(34);
                }
            } catch( InterruptedException | UnsupportedEncodingException ex ) {
                log.a( "", ex );
            }
        }
    }

    /**
     * dispatch received packets to handlers
     */
    private void dispatchLoop() {
        while( this.isRunning() ) {
            // The 100 ms limit lets the loop recheck running even when nothing arrives.
            List<Packet> packets = inbox.poll(100);
            if(packets.size() == 0) {
                // no packets to dispatch, continue
                continue;
            }
            synchronized ( this.lock ) {
                for( Packet pkt : packets ) {
                    // Packets carrying this manager's own user id are not delivered.
                    if( pkt.fromUser() != this.getUserId() ) {
                        log.b( "msgType = %s, fromUser = %d, seq = %d",
                                pkt.msgType(), pkt.fromUser(), pkt.seq() );
                        // Every handler whose msgType matches is called on this one thread, in
                        // registration order.
                        for( HandlerEntry handler : handlers ) {
                            if( handler.getMsgType().equals( pkt.msgType() ) ) {
                                handler.getHandler().onPacket( pkt.fromUser(), pkt.msgType(), pkt.seq(), pkt.payload() );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * clean up fragments already timeout
     */
    private void cleanupLoop() {
        while( this.isRunning() ) {
            // Uses the same monitor as the synchronized receive methods. Removal goes by age
            // alone, so incomplete and failed assemblers are both dropped here; a failed one only
            // ever returns empty lists.
            synchronized( this ) {
                Iterator<Map.Entry<String, FragmentAssembler>> iter = assemblers.entrySet().iterator();
                while( iter.hasNext() ) {
                    Map.Entry<String, FragmentAssembler> entry = iter.next();
                    FragmentAssembler assembler = entry.getValue();
                    if( assembler.isExpired() ) {
                        iter.remove();
                    }
                }
            }
            try {
                Thread.sleep( 1000 );
            } catch (InterruptedException ex ) {
                log.a( "", ex );
            }
        }
    }

    private void assembleMessage(PacketFragment fragment) {
        String id = fragment.getPacketId().toString();
        FragmentAssembler assembler = this.assemblers.get( id );
        // The first fragment seen for an id fixes the expected total size and fragment count.
        if(assembler == null) {
            assembler = new FragmentAssembler( fragment.getPacketId(), fragment.getTotalSize(), fragment.getCount() );
            this.assemblers.put( id, assembler );
        }
        assembler.addFragment(fragment);
        List<Packet> packets = assembler.assemble();
        if(packets.size() != 0) {
            // duplicate check and deliver
            if ( !this.duplicateFilter.isDuplicate(id) ) {
                inbox.push( packets );
            }
            this.assemblers.remove(id);
        }
    }

    /**
     * Pairs a msgType with its listener. Several entries may share one msgType.
     */
    private static class HandlerEntry {

        private String msgType;
        private PacketListener handler;

        public HandlerEntry( String msgType, PacketListener handler ) {
            this.msgType = msgType;
            this.handler = handler;
        }

        public String getMsgType() {
            return this.msgType;
        }
        public PacketListener getHandler() {
            return this.handler;
        }
    }
}
