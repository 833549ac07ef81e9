/*
 * Declares work that implementations can give a time limit or cancel.
 */
package org.rallalin;

/**
 * Job interface
 */
public interface Job {

    void setTimeout(long time);

    void cancel();
}
