/*
 * A timer task that asks the connection to send its next-action request on each run, reaching the
 * connection through the InterpreterServiceHandler that scheduled it.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

    class InterpreterPollTask extends TimerTask {
        final InterpreterServiceHandler owner;

        InterpreterPollTask(InterpreterServiceHandler owner)
        {
            this.owner=owner;
        }

        @Override
        public void run() {
            owner.connection.sendNextAction();
        }
    }
