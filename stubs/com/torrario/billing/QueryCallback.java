package com.torrario.billing;

import java.util.Map;

/**
 * Stand-in for the maker's billing library: the answer to a product query.
 */
public interface QueryCallback {
	void onQueryFinished(boolean success, Map products);
}
