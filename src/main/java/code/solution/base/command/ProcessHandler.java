package code.solution.base.command;

import code.solution.base.CustomContext;

/**
 * A link in a handler chain where a null mNext marks the end. Each handler continues the chain
 * only by calling the matching next method itself.
 */
public abstract class ProcessHandler {
    private ProcessHandler mNext;

    public abstract void syncInit(String processName, CustomContext context);

    public void nextSyncInit(String processName, CustomContext context) {
        if (mNext != null) {
            // Anything the successor throws, Errors included, is rethrown here. A failing handler
            // therefore ends the chain and the failure reaches the caller.
            try {
                mNext.syncInit(processName, context);
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public abstract void asyncInit(String processName, CustomContext context);

    public void nextAsyncInit(String processName, CustomContext context) {
        if (mNext != null) {
            try {
                mNext.asyncInit(processName, context);
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public abstract void syncStart(String processName, CustomContext context);

    public void nextSyncStart(String processName, CustomContext context) {
        if (mNext != null) {
            try {
                mNext.syncStart(processName, context);
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public abstract void asyncStart(String processName, CustomContext context);

    public void nextAsyncStart(String processName, CustomContext context) {
        if (mNext != null) {
            try {
                mNext.asyncStart(processName, context);
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public void setNext(ProcessHandler next) {
        mNext = next;
    }
}
