/*
 * Empty base that makes every model subclass Serializable.
 */
package com.talvanix.core.model;

import java.io.Serializable;

public class BaseInfo implements Serializable{
}
