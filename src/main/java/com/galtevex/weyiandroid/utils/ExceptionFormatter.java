package com.galtevex.weyiandroid.utils;

/**
 * One-line descriptions of exceptions for the log and for analytics exception hits.
 */
public class ExceptionFormatter {

    /**
     * Gives the exception class, the place it was thrown and the thread, e.g.
     * "java.lang.NullPointerException at com.example.Foo.bar(Foo.java:12) in thread main".
     * Callers append the message themselves.
     */
    public static String format(String threadName, Throwable e) {
        StringBuilder description = new StringBuilder(e.getClass().getName());
        StackTraceElement[] trace = e.getStackTrace();
        if (trace != null && trace.length > 0) {
            description.append(" at ").append(trace[0].toString());
        }
        description.append(" in thread ").append(threadName);
        return description.toString();
    }

    /**
     * Gives the method and line of the code that called getCallerInfo, e.g. "onCreate:73 ".
     */
    public static String getCallerInfo() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length < 2) {
            return "";
        }
        return trace[1].getMethodName() + ":" + trace[1].getLineNumber() + " ";
    }
}
