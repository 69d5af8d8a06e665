/*
 * Chains handlers through setNext so each of four phases (sync and async init and start) can pass
 * the same process name and context along. Each next* method calls the successor's matching phase,
 * and a handler carries the chain on only if its own implementation calls that method.
 */
package code.solution.base.command;

import code.solution.base.CustomContext;

public abstract class ProcessHandler {
    /**
     * Null until setNext is called; while null, every next* call does nothing, which ends the
     * chain.
     */
    private ProcessHandler mNext;

    public abstract void syncInit(String processName, CustomContext context);

    public void nextSyncInit(String processName, CustomContext context) {
        if (mNext != null) {
            // Anything the successor throws, Errors included, ends the chain and reaches the caller.
            mNext.syncInit(processName, context);
        }
    }

    public abstract void asyncInit(String processName, CustomContext context);

    public void nextAsyncInit(String processName, CustomContext context) {
        if (mNext != null) {
            mNext.asyncInit(processName, context);
        }
    }

    public abstract void syncStart(String processName, CustomContext context);

    public void nextSyncStart(String processName, CustomContext context) {
        if (mNext != null) {
            mNext.syncStart(processName, context);
        }
    }

    public abstract void asyncStart(String processName, CustomContext context);

    public void nextAsyncStart(String processName, CustomContext context) {
        if (mNext != null) {
            mNext.asyncStart(processName, context);
        }
    }

    public void setNext(ProcessHandler next) {
        mNext = next;
    }
}
