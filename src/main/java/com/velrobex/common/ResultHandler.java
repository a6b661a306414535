/*
 * Callback interface receiving a single result string from its caller.
 */
package com.velrobex.common;

public interface ResultHandler {
	public void HandlerResult(String result);
}
