/*
 * Common Serializable base for entity classes; declares only a fixed serialVersionUID.
 */
package com.quariren.cszs.entity;

import java.io.Serializable;

/**
 * 基础类
 */

public abstract class BaseObject implements Serializable{

	private static final long serialVersionUID = 5870059972289808903L;

}
