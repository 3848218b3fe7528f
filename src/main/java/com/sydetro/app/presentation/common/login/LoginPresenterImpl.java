/*
 * Drives the login screen's verify code button through a sequence of steps, and runs sign in. The
 * steps are two rounds of an SMS request followed by a 120 second wait, and after that it
 * alternates without end between an audio code request and another 120 second wait. A background
 * thread wakes about once a second to tick the current step. A wait step advances itself when its
 * time is up, and a request step advances when its task completes. The view changes only through
 * its show methods, and stop ends the thread.
 */
package com.sydetro.app.presentation.common.login;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.login.AccountLogin;
import com.sydetro.app.login.SessionLogin;
import com.sydetro.app.login.ThirdPartyLogin;
import com.sydetro.app.callback.CompletionListener;

import java.util.ArrayList;

public class LoginPresenterImpl implements LoginContract.LoginPresenter {

    private final static d_2 logger = e_2.a(LoginPresenterImpl
            .class.getSimpleName()).a();

    private final LoginContract.LoginView view;
    private final ErrorHandler errorHandler;

    private ArrayList<Step> steps;
    private Step waitStep;
    private Step audioStep;
    private Step currentStep;

    private boolean started;
    private boolean stopped;

    public LoginPresenterImpl(LoginContract.LoginView view, ErrorHandler errorHandler) {
        this.view = view;
        // Hands this presenter to the view before any other use, since the activity keeps no other
        // reference to it.
        this.view.accept(this);
        this.errorHandler = errorHandler;
        this.started = this.stopped = false;

        // advanceStep finds steps with indexOf, and these inner classes define no equals, so the
        // two SmsStep and two WaitStep entries are told apart by identity.
        steps = new ArrayList<>();
        steps.add(new SmsStep());
        steps.add(new WaitStep(120));
        steps.add(new SmsStep());
        steps.add(new WaitStep(120));

        audioStep = new AudioStep();
        // Kept outside the list so that advanceStep can tell the repeating wait of the audio phase
        // from the waits in the list.
        waitStep = new WaitStep(120);
        currentStep = null;
    }

    @Override
    public void execute() {
        if (!started) {
            started = true;
            startCountdown();
        } else {
            if (currentStep != null) {
                currentStep.start();
            }
        }
    }

    @Override
    public void requestVerifyCode(String mobile) {
        if (currentStep != null) {
            currentStep.requestVerifyCode(mobile);
        }
    }

    @Override
    public void login(String mobile, String verifyCode) {
        // On success the view redirects by the stored user's role; failures go to errorHandler.
        SessionLogin loginTask = new SessionLogin(mobile, verifyCode,
                new CompletionListener() {
                    @Override
                    public void onComplete() {
                        view.navigateIfLoggedIn();
                    }
                },
                errorHandler);
        loginTask.execute();
    }

    @Override
    public void stop() {
        // notifyAll wakes the countdown thread from its one second wait, so it sees stopped at
        // once.
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
    }

    private void startCountdown() {
        // Advancing first makes currentStep non-null before the thread's first tick.
        advanceStep();
        stopped = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
            runCountdown();
            }
        }).start();
    }

    private void runCountdown() {
        while (true) {
            synchronized (this) {
            try {
            // wait releases the lock while sleeping, so stop can take the lock and notify.
            this.wait(1000);
            } catch (InterruptedException e) {
                logger.a("", e);
            }
            if (stopped) {
                break;
            }
            }

            // tick runs outside the lock, on this background thread.
            currentStep.tick();
        }
    }

    private void advanceStep() {
        if (currentStep == null) {
            currentStep = steps.get(0);
            currentStep.init();
        } else {
            // Example: after the first SmsStep the index is 0, so the next step is the WaitStep at
            // 1; after the WaitStep at 3 the list is done and audioStep begins. A step not found
            // in the list is audioStep or waitStep, and these two alternate.
            int index = steps.indexOf(currentStep);
            if (index >= 0) {
                if (++index < steps.size()) {
                    currentStep = steps.get(index);
                    currentStep.init();
                } else {
                    currentStep = audioStep;
                    currentStep.init();
                }
            } else {

                if (currentStep == audioStep) {
                    currentStep = waitStep;
                    currentStep.init();
                } else if (currentStep == waitStep) {
                    currentStep = audioStep;
                    currentStep.init();
                } else {
                    logger.b("### error state ###");
                }
            }
        }
    }

    private class WaitStep implements Step {

        private int seconds;
        private long startTime;

        public WaitStep(int seconds) {
            this.seconds = seconds;
            this.startTime = 0;
        }

        @Override
        public void start() {
            logger.a("wait.start");
            // Shows the full length rather than the time left; the next tick corrects it.
            view.showCountdown(seconds);
        }

        @Override
        public void init() {
            logger.a("wait.init");
            this.startTime = System.currentTimeMillis();

            view.showCountdown(seconds);
        }

        @Override
        public void tick() {
            long now = System.currentTimeMillis();
            long diff = this.seconds * 1000 - (now - this.startTime);

            if (diff <= 0) {
                advanceStep();
            } else {
                int countdown = (int)diff / 1000;
                view.showCountdown(countdown);
                logger.b("wait.timer, countdown = %d", countdown);
            }
        }

        @Override
        public void requestVerifyCode(String mobile) {
            // do nothing
        }
    }

    private class SmsStep implements Step {

        @Override
        public void start() {
            logger.a("sms.start");
            view.showGetVerifyCodeButton();
        }

        @Override
        public void init() {
            logger.a("sms.init");
            view.showGetVerifyCodeButton();
        }

        @Override
        public void tick() {
        }

        @Override
        public void requestVerifyCode(String mobile) {
            logger.b("sms.getVerifyCode, mobile = %s", mobile);
            // Completion advances to the following wait, whose init starts its countdown.
            AccountLogin task = new AccountLogin(mobile, new CompletionListener() {
                @Override
                public void onComplete() {
                    advanceStep();
                }
            }, errorHandler);
            task.execute();
        }
    }

    private class AudioStep implements Step {
        @Override
        public void start() {
            logger.a("audio.start");
            view.showAudioVerifyCodeButton();
        }

        @Override
        public void init() {
            logger.a("audio.init");
            view.showAudioVerifyCodeButton();
        }

        @Override
        public void tick() {
        }

        @Override
        public void requestVerifyCode(String mobile) {
            logger.b("audio.getVerifyCode, mobile = %s", mobile);
            // Works like the SMS step but through ThirdPartyLogin; completion moves on to
            // waitStep.
            ThirdPartyLogin task = new ThirdPartyLogin(mobile, new CompletionListener() {
                @Override
                public void onComplete() {
                    advanceStep();
                }
            }, errorHandler);
            task.execute();
        }
    }

    /**
     * init runs when a step becomes current, start when the presenter is executed again, tick
     * about once a second, and requestVerifyCode when the user asks for a code.
     */
    interface Step {
        public void start();
        public void init();
        public void tick();
        public void requestVerifyCode(String mobile);
    }
}
