package me.jalvator.thanks.adapter;

import me.jalvator.thanks.entity.ReceiveThanksInfo;

/**
 * Called by the thanks row adapters when the SP point gif of a row is tapped. The implementer
 * sends diary/accept_sp_point (origin_flg 3) for that thanks and shows the result.
 */
public interface ThanksAcceptSpPoint {
    void acceptSpPoint(ReceiveThanksInfo mReceiveThanksInfo);
}
