/*
 * Holds a Stack of serial ids, so the last id pushed is the first one popped.
 */
package com.tencent.mtt.external.novel.inhost.base;

import java.util.Stack;

/**
 * Extra state of a content request: the serial ids still waiting to be requested.
 */
public class RequestExtra {
	public Stack<Integer> serialStack;
}
