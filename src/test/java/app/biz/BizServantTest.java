/*
 * Exercises BizServant against the test server brought up by AppTestCase, as user 101. The tests
 * cover login, bind and unbind, transfers that set a push token, a lesson command, logout,
 * rebuilding a servant from its saved string, two overlapping binds, and a restore with too few
 * fields. Results arrive asynchronously through a listener that records them, and each test waits
 * for a given count before asserting.
 */
package app.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.login.LoginCache;

import com.sydetro.app.AppTestCase;
import com.tencent.wns.ipc.a_2;
import com.tencent.wns.ipc.d_2.h;
import com.tencent.wns.ipc.d_2.m;
import com.tencent.wns.ipc.d_2.n;
import com.tencent.wns.service.d_2;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BizServantTest extends AppTestCase {
    private final d_2 service = new d_2();

    // the results a listener got, in order
    private static class Results implements a_2 {
        /**
         * CopyOnWriteArrayList lets the callback thread add results while the test thread polls
         * the size and reads entries.
         */
        final List<n> got = new CopyOnWriteArrayList<>();

        @Override
        public void a(Bundle result) {
            got.add(new n(result));
        }

        /**
         * The count is 1-based: await(3) waits up to ten seconds for at least three results, then
         * returns got.get(2).
         */
        n await(int count) {
            waitUntil(count + " results", () -> got.size() >= count);
            return got.get(count - 1);
        }
    }

    @Test
    public void logsInBindsRegistersTransfersAndLogsOut() {
        BizServant servant = new BizServant(service, 101, false);
        // The servant logs in by itself after construction; nothing below runs until LoginCache
        // holds a ticket for user 101.
        waitUntil("a ticket", () -> LoginCache.hasTicket("101", 101));
        Results results = new Results();

        // Binding records the uid in BizSession.bindUid, and the unbind call that follows resets
        // it to the empty string.
        servant.sendBindRequest("stu101", true, results);
        assertEquals(0, results.await(1).j());
        assertEquals("stu101", BizSession.bindUid);
        servant.sendBindRequest("stu101", false, results);
        assertEquals(0, results.await(2).j());
        assertEquals("", BizSession.bindUid);

        // The first transfer must produce a non-empty push token and leave the servant ready.
        servant.queueTransfer(new h(true, "device-1", 1), results);
        assertEquals(0, results.await(3).j());
        String token = BizSession.pushToken;
        assertFalse(token.isEmpty());
        assertTrue(servant.isReady());
        // A second identical transfer must replace the token, so the saved copy is compared
        // against the new one.
        servant.queueTransfer(new h(true, "device-1", 1), results);
        results.await(4);
        assertNotEquals(token, BizSession.pushToken);

        m command = new m();
        command.a("lesson_get_lesson");
        command.a("{\"id\":\"5001\"}".getBytes(StandardCharsets.UTF_8));
        command.b(3000);
        // The command carries a UTF-8 JSON body asking for lesson 5001, and the reply body must
        // contain that lesson's title.
        servant.transfer(command, results);
        n answer = results.await(5);
        assertEquals(0, answer.a());
        assertTrue(new String(answer.f(), StandardCharsets.UTF_8).contains("一元一次方程"));

        // The ticket is read before logout, because logout removes it from LoginCache.
        String ticket = LoginCache.getTicket(101).a();
        servant.logout(true);
        assertFalse(LoginCache.hasTicket("101", 101));
        // The server may drop the session later than the local cache, so this polls until the old
        // ticket gets code -4.
        waitUntil("the server to drop the ticket", () -> call(ticket, "session_get_current_user", "{}").get("code").getAsInt() == -4);
    }

    @Test
    public void savedStateComesBackOnRecovery() {
        BizServant servant = new BizServant(service, 101, true);
        BizSession.bindUid = "stu101";
        BizSession.pushToken = "token-1";
        // The saved string is taken while BizSession holds known values, and those values are
        // cleared before recover. The asserts can then pass only if recover restored them.
        String saved = servant.toString();
        BizSession.bindUid = "";
        BizSession.pushToken = "";

        BizServant back = BizServant.recover(service, saved);
        assertEquals(101, back.getUserId());
        assertTrue(back.isReady());
        assertEquals("stu101", BizSession.bindUid);
        assertEquals("token-1", BizSession.pushToken);
    }

    @Test
    public void aSecondBindWhilePendingIsRefusedWith605() {
        BizServant servant = new BizServant(service, 101, false);
        Results results = new Results();
        // Two binds are sent back to back; their completion order is not fixed, so the two codes
        // are compared as a set that must be exactly {0, 605}.
        servant.sendBindRequest("stu101", true, results);
        servant.sendBindRequest("stu101", true, results);
        results.await(2);
        assertEquals(new HashSet<>(Arrays.asList(0, 605)), new HashSet<>(Arrays.asList(results.got.get(0).j(), results.got.get(1).j())));
    }

    @Test
    public void restoreNeedsThreeFields() {
        BizServant servant = new BizServant(service, 101, false);
        // Splitting "101;stu101" yields two fields, one short of the three restoreFrom requires,
        // so it returns false.
        assertFalse(servant.restoreFrom("101;stu101".split(";")));
    }
}
