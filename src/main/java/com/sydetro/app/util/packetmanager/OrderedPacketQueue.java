/*
 * Releases packets in each sender's sequence order. push runs every packet through that sender's
 * UserSequencer, moves the gap-free run it frees into ready and signals a waiting poll. poll
 * drains ready and also releases packets held past a missing number for 3 seconds. One
 * ReentrantLock guards all state, and readyCondition wakes poll.
 */
package com.sydetro.app.util.packetmanager;

import com.a.a.d_2;
import com.a.a.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <b>将无序的Packet按照每个用户的顺序要求进行排序输出</b>
 */
class OrderedPacketQueue {

    private static final d_2 log = e_2.a( OrderedPacketQueue.class.getSimpleName() ).a();

    private static class TimedPacket {

        private Packet packet;
        private long deadline;

        public TimedPacket( Packet packet ) {
            this.packet = packet;
            // 3000 ms after wrapping, drainReady may release this packet past a missing sequence
            // number.
            this.deadline = System.currentTimeMillis() + 3000;
        }

        public Packet getPacket() {
            return this.packet;
        }
        public long getDeadline() {
            return this.deadline;
        }
    }

    /**
     * nextSeq is the number this sender is expected to send next. It starts at the first sequence
     * number seen from that sender.
     */
    private static class UserSequencer {

        private int userId;
        private int nextSeq;
        private ArrayList<TimedPacket> pending;

        public UserSequencer( int userId, int start ) {
            this.pending = new ArrayList<TimedPacket>();
            this.userId = userId;
            this.nextSeq = start;
        }

        /**
         * Packets at or after nextSeq are kept in ascending seq order, after any entry with an
         * equal seq. Older packets go to the end and are released when drainReady reaches them,
         * without lowering nextSeq.
         */
        public void insert( Packet packet ) {
            if( packet.seq() >= this.nextSeq ) {
                boolean inserted = false;
                for (int i = 0; i < pending.size(); ++i) {
                    TimedPacket tp = this.pending.get(i);
                    if (packet.seq() < tp.getPacket().seq()) {
                        this.pending.add(i, new TimedPacket(packet));
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    this.pending.add(new TimedPacket(packet));
                }
            } else {
                this.pending.add( new TimedPacket( packet ) );
            }
        }

        /**
         * Walks pending in list order and releases each packet whose seq is not beyond nextSeq. At
         * a gap it stops, unless that packet's deadline has passed. Example: with nextSeq 5 and
         * pending 6, 7, passing now 0 releases nothing. Once 6's deadline passes, 6 is released
         * (nextSeq 7), then 7 (nextSeq 8).
         */
        public List<Packet> drainReady( long now ) {
            List<Packet> output = new LinkedList<Packet>();
            Iterator<TimedPacket> iter = this.pending.iterator();
            while( iter.hasNext() ) {
                TimedPacket tp = iter.next();
                Packet pkt = tp.getPacket();
                if( this.nextSeq < pkt.seq() ) {
                    if( now < tp.getDeadline() ) {
                        // Stopping here holds back every later entry too, even one whose own
                        // deadline has passed.
                        break;
                    }
                }
                output.add(pkt);
                this.nextSeq = Math.max(this.nextSeq, pkt.seq()+1);
                iter.remove();
            }
            return output;
        }
    }

    private Map<Integer, UserSequencer> userSequencers;

    private List<Packet> ready;
    private Lock lock;
    private Condition readyCondition;

    public OrderedPacketQueue() {
        this.userSequencers = new HashMap<Integer, UserSequencer>();
        this.ready = new LinkedList<Packet>();
        this.lock = new ReentrantLock();
        this.readyCondition = this.lock.newCondition();
    }

    public void push( List<Packet> packets ) {
        this.lock.lock();
        try {
            for( Packet packet : packets ) {
                List<Packet> released = this.sequence(packet);
                if( released.size() > 0 ) {
                    this.ready.addAll( released );
                    this.readyCondition.signal();
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Waits up to timeoutMs only when nothing is ready, and a signal from push can end the wait
     * early. The result lists packets freed by push first, then deadline releases from each
     * sequencer in map order. On interrupt, the packets collected so far are returned.
     */
    public List<Packet> poll( int timeoutMs ) {
        List<Packet> packets = new LinkedList<Packet>();
        this.lock.lock();
        try {
            if( this.ready.size() == 0 ) {
                this.readyCondition.await( timeoutMs, TimeUnit.MILLISECONDS );
            }
            packets.addAll( this.ready );
            this.ready.clear();
            long now = System.currentTimeMillis();
            for( Map.Entry<Integer, UserSequencer> entry : this.userSequencers.entrySet() ) {
                packets.addAll( entry.getValue().drainReady( now ) );
            }
        } catch( InterruptedException ex ) {
            log.a( "", ex );
        } finally {
            this.lock.unlock();
        }
        return packets;
    }

    /**
     * A new sender's sequencer starts at this packet's seq, so its first packet is released at
     * once. Passing 0 as now means no deadline counts as passed, so only a gap-free run is
     * released here and overdue gaps are left to poll.
     */
    private List<Packet> sequence( Packet packet ) {
        int fromUser = packet.fromUser();
        UserSequencer sequencer = this.userSequencers.get(fromUser);
        if( sequencer == null ) {
            sequencer = new UserSequencer( fromUser, packet.seq() );
            this.userSequencers.put( fromUser, sequencer );
        }
        sequencer.insert( packet );
        return sequencer.drainReady( 0 );
    }

}
