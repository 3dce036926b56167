// Stand-in for the report API: a caller's class that a custom link jumps to.
package com.kingdee.bos.qing.api.customtable.interfaces;

import java.util.Map;

import com.kingdee.bos.qing.api.customtable.model.CustomHyperParam;

public interface CustomHyperLinkAccessor {
	void jump(Map<String, CustomHyperParam> params, Map<String, Object> context);
}
