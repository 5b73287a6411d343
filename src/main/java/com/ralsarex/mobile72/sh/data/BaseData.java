package com.ralsarex.mobile72.sh.data;

import java.io.Serializable;

/** Base of every result that TaskManager hands to its listeners. */
public class BaseData implements Serializable {

	private static final long serialVersionUID = 1L;
}
