/*
 * A timer task that asks the connection to fetch a task on each run; how often it runs is set by
 * whoever schedules it.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

    class HeartbeatTask extends TimerTask {

        final WeyiConnection connection;

        HeartbeatTask(WeyiConnection connection)
        {
            this.connection = connection;
        }

        @Override
        public void run() {
            connection.fetchTask();
        }
    }
