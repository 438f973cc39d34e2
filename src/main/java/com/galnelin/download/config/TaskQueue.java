/*
 * Runs BaseRest tasks in first-in, first-out order and rewrites tagged text with three regular
 * expressions. Tasks are added by class through reflection or as ready objects. startIfIdle or
 * start then takes the head task, calls execute, and marks the queue running, so each call starts
 * at most one task. When the queue is found empty, a fixed broadcast is sent and running is
 * cleared. The static URL fields are resolved from StringTable once when the class loads.
 */
package com.galnelin.download.config;

import android.util.Log;

import com.galnelin.download.feed.BaseRest;

import app.strings.StringTable;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskQueue extends BaseService {
    public static String taskTagP;
    public static String taskTagR;
    public static String apiBaseUrl;
    public static String mediaBaseUrl;
    public static String socketUrl;
    public static String termsUrl;
    public static String redirectUrl;

    static {
        StringTable.decode(12);
        StringTable.decode(13);
        StringTable.decode(14);
        StringTable.decode(15);
        StringTable.decode(16);
        StringTable.decode(17);
        StringTable.decode(18);
        apiBaseUrl = StringTable.decode(19);
        mediaBaseUrl = StringTable.decode(20);
        socketUrl = StringTable.decode(21);
        StringTable.decode(22);
        termsUrl = StringTable.decode(23);
        StringTable.decode(24);
        redirectUrl = StringTable.decode(25);
    }

    /**
     * All three patterns are compiled lazily on first use and then reused for the life of this
     * queue.
     */
    private Pattern getSecondPattern() {
        if (this.isNull(this.secondPattern)) {
            this.secondPattern = Pattern.compile(StringTable.decode(4));
        }
        return this.secondPattern;
    }

    private Pattern getThirdPattern() {
        if (this.isNull(this.thirdPattern)) {
            this.thirdPattern = Pattern.compile(StringTable.decode(5));
        }
        return this.thirdPattern;
    }


    private Pattern getFirstPattern() {
        if (this.isNull(this.firstPattern)) {
            this.firstPattern = Pattern.compile(StringTable.decode(3));
        }
        return this.firstPattern;
    }


    /**
     * The head is executed before it is removed. If execute throws, the task stays at the head and
     * running keeps its previous value.
     */
    private void startNext() {
        // An empty queue ends the run: the finish broadcast is sent and running is cleared, so the
        // next startIfIdle starts again.
        if(0>= this.taskQueue.size()) {
            this.sendBroadcast(StringTable.decode(1));
            this.running=false;
            return;
        }
        // currentTask still points to the last started task after the queue empties, which is what
        // getCurrentTaskClass reports.
        this.currentTask = this.taskQueue.getFirst();
        Log.e(this.logTag, StringTable.decode(2)+this.currentTask);

        this.currentTask.execute();
        this.running = true;
        this.taskQueue.removeFirst();
    }


    /**
     * If the class cannot be instantiated, nothing is queued. Returns this for chaining.
     */
    public TaskQueue enqueueClass(Class<? extends BaseRest> op) {
        // createTask returns null on failure, which is why null is filtered out here.
        BaseRest task = this.createTask(op);
        if (task != null) this.taskQueue.add(task);

        return this;
    }

    /**
     * Returns null until the first task has started.
     */
    public Class<? extends BaseRest> getCurrentTaskClass() {
        if (null == this.currentTask) {
            return null;
        }
        return this.currentTask.getClass();
    }

    /**
     * If op cannot be created and the queue is empty, the idle start still runs and sends the
     * empty-queue broadcast.
     */
    public void enqueueAndStart(Class<? extends BaseRest> op) {
        this.enqueueClass(op);
        this.startIfIdle();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * newInstance needs an accessible no-argument constructor. Any exception is printed and turned
     * into null.
     */
    private BaseRest createTask(Class<? extends BaseRest> op) {
        BaseRest task;
        try {
            task = op.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            task = null;
        }
        return task;
    }

    /**
     * topay must not be null, since it is added first and then its toString is logged.
     */
    public TaskQueue enqueueTask(BaseRest topay) {
        this.taskQueue.add(topay);

        Log.e(StringTable.decode(0), topay.toString());

        return this;
    }

    /**
     * Unlike startIfIdle, this ignores running, so it can start another task while one is already
     * running.
     */
    public void start() {
        this.startNext();
    }

    public void startIfIdle() {
        if(this.running) return;

        this.startNext();
    }
    

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    /**
     * Each match of the first two patterns loses its first and last character and is wrapped in a
     * fixed prefix and suffix. For example, a match "xaby" becomes decode(7) + "ab" + decode(8)
     * for the first pattern. String.replace changes every copy of that match at once. The third
     * pattern's matches are all replaced by one fixed string.
     */
    public String processTags(String res) {
        Pattern p = getFirstPattern();
        Matcher m = p.matcher(res);
        while (m.find()) {
            String temp = m.group();
            res = res.replace(temp, StringTable.decode(7) + temp.substring(1, temp.length() - 1) + StringTable.decode(8));
            // The text changed, so matching restarts on the new string. The loop ends only when
            // the rewritten text no longer matches.
            m = p.matcher(res);
        }

        p = getSecondPattern();
        m = p.matcher(res);
        while (m.find()) {
            String temp = m.group();
            res = res.replace(temp, StringTable.decode(9) + temp.substring(1, temp.length() - 1) + StringTable.decode(10));
            m = p.matcher(res);
        }

        p = getThirdPattern();
        m = p.matcher(res);
        // replaceAll resets the matcher and replaces every match. The find call only skips the
        // rewrite when there is none.
        if (m.find()) {
            res = m.replaceAll(StringTable.decode(11));
        }
        return res;
    }




    /**
     * Set true when a task starts, and false only when an empty queue is found.
     */
    private boolean running = false;
    private LinkedList<BaseRest> taskQueue = new LinkedList<>();
    private BaseRest currentTask;

    private Pattern firstPattern;
    private Pattern secondPattern;
    private Pattern thirdPattern;
}
