/*
 * Checks order placement and payment through huaweiBranch.sendPlaceOrder and sendPay, reading the
 * results from the listener calls that the test activity records. A pay call carries only a
 * purchase-token JSON, and its reply names the order placed last (sdk_order_id "oid-1" after
 * placing "oid-1"). So payment follows the order the SDK last accepted, and paying twice hits the
 * same order. Field checks and failed requests surface as toasts without reaching the listener.
 */
package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.payManager.huaweiBranchOrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class OrderTest extends GameTestBase {
    /**
     * Builds an order that passes every field check; each test then nulls or zeroes one field to
     * trigger that field's toast.
     */
    private static huaweiBranchOrderInfo order(String oid) {
        huaweiBranchOrderInfo order = new huaweiBranchOrderInfo();
        order.oid = oid;
        order.adPayId = "adjust-pay";
        order.payCode = "gems_100";
        order.playerId = "p1";
        order.playerName = "Hero";
        order.serverId = "s1";
        order.rmb = 6.0;
        order.orderNumber = 1;
        return order;
    }

    @Test
    public void placeOrderThenPayIt() throws Exception {
        loginAsGuest();
        huaweiBranch.sendPlaceOrder(order("oid-1"));
        awaitCall("onPlaceOrderSuccess");
        assertEquals("oid-1", game.last.getString("order_sign"));
        huaweiBranch.sendPay("{\"purchaseToken\":\"pt-1\"}");
        awaitCall("onPaySuccess");
        assertEquals("oid-1", game.last.getString("sdk_order_id"));
        // A successful payment also tracks an event named after adPayId, which the test finds in
        // that log tag.
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.equals("trackEvent adjust-pay")));
        backendDown();
        huaweiBranch.sendPlaceOrder(order("oid-4"));
        // With the backend down, placing oid-4 only shows orderFailed.
        awaitToast(text(R.string.orderFailed));
        huaweiBranch.sendPay("{\"purchaseToken\":\"pt-2\"}");
        joinSdkThreads();
        // The pay that follows gives no new callback, so the last entry is still the earlier
        // onPaySuccess.
        assertEquals("onPaySuccess", game.calls.get(game.calls.size() - 1));
    }

    @Test
    public void placeOrderChecksItsFields() {
        initSdk();
        huaweiBranchOrderInfo noPayCode = order("oid-2");
        noPayCode.payCode = null;
        huaweiBranch.sendPlaceOrder(noPayCode);
        awaitToast(text(R.string.nopayCode));
        huaweiBranchOrderInfo noPrice = order("oid-2");
        noPrice.rmb = 0;
        huaweiBranch.sendPlaceOrder(noPrice);
        awaitToast(text(R.string.noPrice));
        huaweiBranchOrderInfo none = order("oid-2");
        none.orderNumber = 0;
        huaweiBranch.sendPlaceOrder(none);
        awaitToast(text(R.string.orderNumberZero));
        // Each bad field is refused locally with its own toast, so no callback is recorded.
        assertTrue(game.calls.isEmpty());
    }

    @Test
    public void payWithNoAcceptedOrderOnlyShowsAToast() {
        initSdk();
        huaweiBranch.sendPay("{}");
        // No order has been accepted yet, so pay stops at a toast.
        awaitToast(text(R.string.huaweipayorderfailed));
        assertTrue(game.calls.isEmpty());
    }

    @Test
    public void backendRefusalsReachTheGame() throws Exception {
        loginAsGuest();
        huaweiBranch.sendPlaceOrder(order("oid-3"));
        awaitCall("onPlaceOrderSuccess");
        huaweiBranch.sendPlaceOrder(order("oid-3"));
        awaitCall("onPlaceOrderFailed");
        // Placing the same oid twice is refused by the backend, and its msg reaches
        // onPlaceOrderFailed.
        assertEquals("order already placed", game.last.getString("msg"));
        huaweiBranch.sendPay("{}");
        awaitCall("onPaySuccess");
        huaweiBranch.sendPay("{}");
        awaitCall("onPayFailed");
        // The second pay targets the same accepted order, which is already paid.
        assertEquals("order already paid", game.last.getString("msg"));

        huaweiBranch.sendSwitchAccount();
        awaitCall("onSwitchAccountSuccess");
        register("other@example.com", "secret1");
        huaweiBranch.sendPay("{}");
        // An onPayFailed is already recorded, so the wait needs a later one; oid-3 was placed
        // under the first account, so the other account's pay is refused.
        await(() -> game.calls.lastIndexOf("onPayFailed") > game.calls.indexOf("onPayFailed"));
        assertEquals("unknown order", game.last.getString("msg"));
    }
}
