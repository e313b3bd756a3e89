/*
 * Template whose public work() only runs the subclass's function() hook.
 */
package com.draveza.function;

public abstract class Function {
	// 主调用函数
	public void work() {
		function();
	}

	/**
	 * 真正的函数功能
	 */
	protected abstract void function();
}
