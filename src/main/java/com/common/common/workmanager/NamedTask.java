/*
 * Work units that rename their worker thread to the task name while execute runs. WorkManager
 * reports durations under that same name.
 */
package com.common.common.workmanager;

/**
 * A unit of work that runs on a thread carrying its name.
 */
public abstract class NamedTask implements Runnable {
    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void execute();

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            // The finally block restores the old name even if execute throws, so a pooled thread
            // doesn't keep this task's name.
            thread.setName(oldName);
        }
    }
}
