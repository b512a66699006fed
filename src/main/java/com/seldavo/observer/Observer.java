/*
 * A single callback that receives changed data; implementations must be serializable.
 */
package com.seldavo.observer;

import java.io.Serializable;

/**
 * 观察者的基本接口
 */
public interface Observer extends Serializable{
	public void notifyChanged(Object data);
}
