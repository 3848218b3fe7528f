/*
 * Checks how BasePresenter reports errors. A server error code and an I/O error each show their
 * message as a toast, the user stays logged in and no activity starts. A reply with no body
 * reaches the presenter as a JSON syntax error. The second test points the shared WNS client at a
 * local HTTP server that answers 200 with an empty body, then points it back at the test server.
 */
package com.sydetro.app.presentation.base.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.wns.WnsClientImpl;

import com.sun.net.httpserver.HttpServer;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.callback.CurrentUserRequest;
import com.sydetro.app.error.ErrorResponse;
import com.sydetro.app.error.IoError;
import com.sydetro.app.model.statemanager.StateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;

public class BasePresenterTest extends AppTestCase {
    @Test
    public void anErrorOtherThanALostSessionShowsItsMessageAndKeepsTheUser() {
        loginAs(STUDENT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BasePresenter presenter = new BasePresenter(activity);

        // Code -15 does not end the session, so the user and the activity stay as they are.
        presenter.dispatch(new ErrorResponse(-15, "no permission"));
        waitUntil("toast", () -> "no permission".equals(ShadowToast.getTextOfLatestToast()));
        presenter.dispatch(new IoError(new IOException("offline")));
        waitUntil("io toast", () -> ShadowToast.getTextOfLatestToast().contains("offline"));
        assertNotNull(StateManager.getInstance().getCurrentUser());
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        // Exactly one toast per dispatched error.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void anAnswerWithoutItsCodeAndMessageShowsAnError() throws IOException {
        loginAs(STUDENT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system pick a free port, which is then read back for the client.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 sends the 200 with no body at all, so there is neither a code nor a
            // message to parse.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        WnsClientImpl wns = (WnsClientImpl) com.tencent.wns.client.b.e_2.a();
        wns.setDebugServer("127.0.0.1", empty.getAddress().getPort());
        try {
            new CurrentUserRequest(user -> { }, new BasePresenter(activity)).fetchCurrentUser();
            waitUntil("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("JsonSyntax"));
        } finally {
            // Restores the client to the test server's port even when the wait fails, because the
            // client is shared by later tests.
            wns.setDebugServer("127.0.0.1", server.getPort());
            empty.stop(0);
        }
    }
}
