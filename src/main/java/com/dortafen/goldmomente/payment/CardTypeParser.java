package com.dortafen.goldmomente.payment;

import java.util.regex.Pattern;

/**
 * Tells the card brand from the leading digits of a card number (the issuer ranges).
 */
public class CardTypeParser {

    public enum CardType {
        AmericanExpress, DinersClub, Discover, InstaPayment, JCB, Laser, Maestro, MasterCard, UnionPay, Visa, YetUnknown
    }

    // Checked in this order: the first range the number starts with names the brand (Laser before
    // Maestro, Discover's 622126-622925 before UnionPay's 62).
    private static final CardType[] TYPES = {CardType.AmericanExpress, CardType.DinersClub, CardType.JCB,
            CardType.Laser, CardType.Maestro, CardType.Discover, CardType.InstaPayment, CardType.MasterCard,
            CardType.UnionPay, CardType.Visa};
    private static final Pattern[] RANGES = {
            Pattern.compile("3[47]"),
            Pattern.compile("3(0[0-59]|[68])"),
            Pattern.compile("35(2[89]|[3-8])"),
            Pattern.compile("6(304|706|709|771)"),
            Pattern.compile("5(018|020|038|612|893)|6(759|76[1-3])|0604|6390"),
            Pattern.compile("6011|622(12[6-9]|1[3-9]|[2-8]|9[01]|92[0-5])|64[4-9]|65"),
            Pattern.compile("63[7-9]"),
            Pattern.compile("5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720"),
            Pattern.compile("62"),
            Pattern.compile("4")};

    /**
     * @param cardNumber the number, spaces and dashes allowed
     * @return the brand, or YetUnknown when no range matches
     */
    public static CardType getCardType(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("[ -]", "");
        if (digits.matches("\\d+")) {
            for (int i = 0; i < RANGES.length; i++) {
                if (RANGES[i].matcher(digits).lookingAt())
                    return TYPES[i];
            }
        }
        return CardType.YetUnknown;
    }
}
