/*
 * Adds an abstract start() to BaseRest; dispatch and every other step stay abstract.
 */
package com.galnelin.download.feed;

public abstract class SimpleRest extends BaseRest {

    public abstract void start();
}
