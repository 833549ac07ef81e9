/*
 * A static facade over Timber. The level helpers replace a null message with "null" before
 * forwarding, and the flagged variants forward only when the flag shares a bit with a fixed mask.
 * info() logs at debug level, and logStackTrace at info level with an empty message. LoggerBuilder
 * collects display options, and plant() installs two trees: a BoxedTree that prints each message
 * inside a box headed by the calling method, and a FileLogTree.
 */
package com.example.ucast.util;

import android.util.Log;

import timber.log.Timber;

public class Logger {

    private static final long keyTicketAll = 0x7fff7fff8002L;

    /**
     * The mask's lowest hex digit is 2, so flag 2 is logged and flag 1 is dropped.
     */
    public static void logFlagged(long flag, String message, Object... args) {
        if ((keyTicketAll & flag) != 0) {
            Timber.i(nullToText(message), args);
        }
    }

    public static void logFlaggedDebug(long flag, String message, Object... args) {
        if ((keyTicketAll & flag) != 0) {
            Timber.d(nullToText(message), args);
        }
    }

    public static void debug(String message, Object... args) {
        Timber.d(nullToText(message), args);
    }

    public static void info(String message, Object... args) {
        Timber.d(nullToText(message), args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(nullToText(message), args);
    }

    public static void error(Throwable e, String message, Object... args) {
        Timber.e(e, nullToText(message), args);
    }

    public static void verbose(String message, Object... args) {
        Timber.v(nullToText(message), args);
    }

    public static void logStackTrace(Throwable e) {
        Timber.i(e, "");
    }

    public static void logThrowable(Throwable e, String message, Object... args) {
        Timber.i(e, nullToText(message), args);
    }


    private static String nullToText(String message) {
        return (message == null) ? "null" : message;
    }

    /**
     * Messages are prefixed and closed with box-drawing characters. With showMethod on, a line
     * naming the caller's method, file and line comes first.
     */
    private static final class BoxedTree extends Timber.DebugTree {

        private int methodOffset = 0;
        private boolean showMethod = true;
        private boolean showThread = false;
        private int priority = Log.DEBUG;
        private final String newLine = System.getProperty("line.separator");

        /**
         * True unless createStackElementTag has run for this thread's current message; set back to
         * true after each message.
         */
        private final ThreadLocal<Boolean> inOverride = new ThreadLocal<Boolean>() {
            @Override
            protected Boolean initialValue() {
                return true;
            }
        };

        public BoxedTree(LoggerBuilder builder) {
            this.methodOffset = builder.methodOffset;
            this.showMethod = builder.showMethod;
            this.showThread = builder.showThread;
            this.priority = builder.priority;
        }

        /**
         * Timber calls this only when no explicit tag was given. The element it passes is ignored;
         * instead, a frame at a fixed index (7 plus methodOffset) of a fresh stack trace is used.
         * That index shifts if the call chain depth changes.
         */
        @Override
        protected String createStackElementTag(StackTraceElement element) {
            inOverride.set(false);
            StackTraceElement[] trace = new Throwable().getStackTrace();
            int stackOffset = 8 + methodOffset - 1;
            StackTraceElement caller = trace[stackOffset];
            return super.createStackElementTag(caller);
        }


        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // An empty message still yields one boxed line. The throwable is not passed to super.
            String[] lines = message.split(newLine);
            StringBuilder newMessage = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                newMessage.append("║" + lines[i]).append("\n");
            }
            String result = String.format("%s\n%s%s",
                    buildCallerInfo(),
                    newMessage.toString(),
                    "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            super.log(priority, tag, result, null);
            // Resetting the flag keeps the next message on this thread from using a stale stack
            // offset.
            inOverride.set(true);
        }

        private String buildCallerInfo() {
            if (!showMethod) {
                return "";
            }

            // These are fixed indexes into the current thread's stack: 9 plus methodOffset when a
            // tag was derived, and 7 plus methodOffset otherwise. Adding or removing a wrapper
            // layer moves the frame this line reports.
            int stackOffset = 8 + methodOffset + 1;
            // the stack index depends on whether createStackElementTag ran for this message
            if (inOverride.get()) {
                stackOffset -= 2;
            }
            StackTraceElement caller = Thread.currentThread().getStackTrace()[stackOffset];
            StringBuilder info = new StringBuilder();
            info.append(String.format(" ==>  Method:  %s(%s:%s)", caller.getMethodName(), caller.getFileName(), caller.getLineNumber()));
            if (showThread) {
                info.append(" Thread: ").append(Thread.currentThread().getName());
            }
            return info.toString();
        }

        @Override
        protected boolean isLoggable(int priority) {
            // Default DEBUG drops VERBOSE; plant lowers it to VERBOSE for release builds.
            return priority >= this.priority;
        }
    }

    public static LoggerBuilder newBuilder() {
        return new LoggerBuilder();
    }

    public static final class LoggerBuilder {
        int methodOffset = 0;
        boolean showMethod = true;
        boolean showThread = false;
        int priority = Log.DEBUG;

        public LoggerBuilder() {
        }


        public LoggerBuilder setShowThread(boolean showThread) {
            this.showThread = showThread;
            return this;
        }

        public LoggerBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Each call plants both trees again, and FileLogTree.create starts another writer thread
         * every time.
         */
        public void plant(boolean isRelease) {

            if (isRelease) {
                this.priority = Log.VERBOSE;
            }

            Timber.plant(new BoxedTree(this));

            Timber.plant(FileLogTree.create(isRelease));
        }
    }
}
