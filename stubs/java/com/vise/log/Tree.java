// Stand-in for ViseLog (com.vise.xiaoyaoyou:viselog), not served by any registry: only the members this app calls.
package com.vise.log;

/** A log output; ViseLog hands it the lines that pass its configuration. */
public interface Tree {
    void log(int priority, String tag, String message);
}
