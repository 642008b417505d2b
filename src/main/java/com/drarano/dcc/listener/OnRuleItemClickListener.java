/*
 * Callback pair: one method receives the chosen rule model, the other takes no arguments.
 */
package com.drarano.dcc.listener;

import com.drarano.dcc.master.data.YandexRulesModel;

public interface OnRuleItemClickListener {
    public void onRuleItemClick(YandexRulesModel rule);
    public void checkForActivatingDeleteBtn();
}
