package com.norvevik.mobileaccesscore;

/**
 * Runs its request through the owning ScheduledTask's handle method.
 */
class ForwardingTask extends ScheduledTask.ScheduledTaskBase {

    final ScheduledTask owner;

    ForwardingTask(ScheduledTask scheduledTask, TaskRequest request) {
        // The base task is an inner class of ScheduledTask.
        scheduledTask.super(request);
        owner = scheduledTask;
    }

    @Override
    public void run() {
        owner.handle(request);
    }

}
