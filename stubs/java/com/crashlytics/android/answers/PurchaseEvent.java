// Stand-in for Answers' purchase event builder (see Answers).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class PurchaseEvent {
	final Map<String, Object> m_params = new TreeMap<>();

	/** Currency. */
	public PurchaseEvent putCurrency(Currency currency) {
		m_params.put("currency", currency);
		return this;
	}

	/** Item name. */
	public PurchaseEvent putItemName(String item_name) {
		m_params.put("item_name", item_name);
		return this;
	}

	/** Item price. */
	public PurchaseEvent putItemPrice(BigDecimal price) {
		m_params.put("item_price", price);
		return this;
	}

	/** Whether the purchase succeeded. */
	public PurchaseEvent putSuccess(boolean success) {
		m_params.put("success", success);
		return this;
	}
}
