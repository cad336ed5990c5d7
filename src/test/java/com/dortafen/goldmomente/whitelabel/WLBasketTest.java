/*
 * Runs the shared basket, address, payment and end-screen steps of BasketTest against the
 * whitelabel screens, starting at BasketFirstStep with no code. Each test is wrapped by
 * BasketTest.reset with login(null) before it and BasketTest.done after it, so every test begins
 * from the same state. Prices are compared as the comma-decimal euro strings the screens show.
 */
package com.dortafen.goldmomente.whitelabel;

import static com.dortafen.goldmomente.BasketTest.assertPrices;
import static com.dortafen.goldmomente.BasketTest.await;
import static com.dortafen.goldmomente.BasketTest.checkAddresses;
import static com.dortafen.goldmomente.BasketTest.login;
import static com.dortafen.goldmomente.BasketTest.select;
import static com.dortafen.goldmomente.BasketTest.submitAddresses;
import static com.dortafen.goldmomente.BasketTest.text;
import static com.dortafen.goldmomente.BasketTest.toAddresses;
import static com.dortafen.goldmomente.BasketTest.voucher;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dortafen.goldmomente.BasketTest;
import com.dortafen.goldmomente.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The no-code album's basket, order and end screen (steps shared with BasketTest). */
@RunWith(RobolectricTestRunner.class)
public class WLBasketTest {

	@Before
	public void noCode() throws Exception {
		// Reset runs first, so login(null), the no-code login, works on fresh state.
		BasketTest.reset();
		login(null);
	}

	@After
	public void cleanUp() {
		BasketTest.done();
	}

	@Test
	public void copiesSetPricesAndVoucherLowersTotal() {
		Activity basket = Robolectric.buildActivity(BasketFirstStep.class).setup().get();
		// The third price is the sum of the first two: 9,90 + 4,95 = 14,85 €.
		assertPrices(basket, "9,90 €", "4,95 €", "14,85 €");
		select(basket, R.id.basket_amount_spinner, 1);
		// The spinner's second entry doubles the first two prices, and the third is again their
		// sum: 19,80 + 9,90 = 29,70 €.
		assertPrices(basket, "19,80 €", "9,90 €", "29,70 €");
		// A code that is refused for this project must return the code_not_right_project message.
		// The next code takes 5,00 € off, so 29,70 − 5,00 = 24,70 €. That total is waited for with
		// await rather than read once.
		assertEquals(basket.getString(R.string.code_not_right_project), voucher(basket, "GOLD10", true));
		voucher(basket, "FOTO5", false);
		await(() -> text(basket, R.id.basket_price_total_amount).equals("24,70 €"));
	}

	@Test
	public void addressesAreCheckedStoredAndRestored() {
		checkAddresses(toAddresses(BasketFirstStep.class, 3));
	}

	@Test
	public void cardOrderSplitsCopiesAndPays() throws Exception {
		// Fourteen at the single total of 14,85 € give 14 × 14,85 = 207,90 €, which is also passed
		// as 20790 cents.
		BasketTest.payByCard(submitAddresses(toAddresses(BasketFirstStep.class, 14), true), 9, 2, "207,90", "20790", false);
	}

	@Test
	public void voucherWorthMoreThanTheTotalIsAFreeOrder() throws Exception {
		Activity basket = Robolectric.buildActivity(BasketFirstStep.class).setup().get();
		voucher(basket, "FOTO20", false);
		// The voucher is worth more than 14,85 €, so the total stops at 0,00 € instead of going
		// below zero.
		await(() -> text(basket, R.id.basket_price_total_amount).equals("0,00 €"));
		Activity order = submitAddresses(toAddresses(BasketFirstStep.class, 1), false);
		// a card chosen before the code is entered again in step three pays nothing
		BasketTest.click(order, R.id.credit_card_rb);
		voucher(order, "FOTO20", false);
		BasketTest.freeOrder(order, "FOTO20", EndScreen.class);
	}

	@Test
	public void payPalCancelledInvalidOrPaid() throws Exception {
		BasketTest.payPal(submitAddresses(toAddresses(BasketFirstStep.class, 1), false));
	}

	@Test
	public void endScreenOpensSitesAndBookAndBlocksBack() {
		Activity end = Robolectric.buildActivity(EndScreen.class).setup().get();
		BasketTest.endScreen(end, R.id.end_btn_lew, "http://www.partner.example", "http://de-de.facebook.com/examplepage",
				Photoalbum.class);
	}
}
