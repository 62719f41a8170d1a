/*
 * Immutable record of one log call, captured on the calling thread and later rendered as a single
 * text entry by the file-writing thread.
 */
package arch.component.logger;

import java.util.Locale;

class LogSentence {
    private String time;
    private int priority;
    private String tag;
    private String message;
    private Throwable throwable;
    private String threadName;

    public LogSentence(String time, String threadName, int priority, String tag, String message, Throwable throwable) {
        this.time = time;
        this.threadName = threadName;
        this.priority = priority;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
    }

    public String getTime() {
        return time;
    }

    public int getPriority() {
        return priority;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getLogSentence() {
        StringBuilder sentenceBuilder = new StringBuilder();
        // Example: thread "main", priority 3 and tag "Foo" render as the time, a space, "T[main
        // ]", " P3/Foo:" and a tab; the thread name is left-aligned and padded to 12 characters,
        // and longer names are not cut.
        sentenceBuilder.append(time).append(' ')
                .append("T[").append(String.format(Locale.US, "%-12s", threadName)).append("]")
                .append(" P").append(priority).append("/").append(tag).append(":\t");
        if (message != null) {
            sentenceBuilder.append(" ").append(message);
        }
        if (throwable != null) {
            // Throwable.toString() gives only the class name and message, so no stack trace
            // reaches the entry.
            sentenceBuilder.append('\n').append(throwable);
        }
        return sentenceBuilder.toString();
    }

    @Override
    public String toString() {
        return getLogSentence();
    }
}
