/*
 * Builds one cash profile per currency through a CashProfileBuilder chain. Each factory method
 * starts a builder with a three-letter code and a Locale and may add alternative codes. It then
 * adds note entries (two numbers, a Dimensions2, a flag and a final number) and coin entries (the
 * same without dimensions), and finishes with build(). The methods share no state, and each call
 * constructs a fresh builder. Only rub() sets a limits calculator, and only kzt() sets a template
 * and a coin scale. Dimensions2 checks its sizes while the chain is evaluated, so an out-of-range
 * size throws IllegalArgumentException before build() is reached.
 */
package ru.ralriro.currency;

import java.util.Locale;

final class CurrencyProfiles {

    /**
     * @return RUB cash profile
     */
    static CashProfile rub() {
        // These notes pass an explicit thickness of 90 to Dimensions2; every other profile in this
        // class uses the two-argument form, which supplies 120. Of the four alternative codes,
        // "RU" has only two letters, which still fits the [A-Z]{2,3} form that
        // CurrencyValidator.requireAltCode accepts. Entries 106 and 107 come after 105 in call
        // order, not in the order of their second argument. The flagged notes' final values total
        // 50+35+10+5+0=100, and the flagged coins' total 30+10+10+50=100. LimitsBuilder(200000)
        // with one level from 100000 to 500000 passes its checks; a default of zero or less, or a
        // low end above the high end, would throw.
        return new CashProfileBuilder("RUB", new Locale("ru", "RU"))
                .addAltCode("RUR").addAltCode("RUS").addAltCode("RU")
                .addNote(100, 1000, new Dimensions2(150, 65, 90), false, 0)
                .addNote(101, 5000, new Dimensions2(150, 65, 90), true, 50)
                .addNote(102, 10000, new Dimensions2(150, 65, 90), true, 35)
                .addNote(103, 50000, new Dimensions2(150, 65, 90), true, 10)
                .addNote(104, 100000, new Dimensions2(157, 69, 90), true, 5)
                .addNote(105, 500000, new Dimensions2(157, 69, 90), false, 0)
                .addNote(106, 20000, new Dimensions2(150, 65, 90), true, 0)
                .addNote(107, 200000, new Dimensions2(157, 69, 90), false, 0)
                .addCoin(115, 1, false, 0)
                .addCoin(116, 5, false, 0)
                .addCoin(117, 10, false, 0)
                .addCoin(118, 50, false, 0)
                .addCoin(119, 100, true, 30)
                .addCoin(120, 200, true, 10)
                .addCoin(121, 500, true, 10)
                .addCoin(122, 1000, true, 50)
                .addCoin(123, 2500, false, 0)
                .setCalculator(new TieredLimits.LimitsBuilder(200000).addLevel(100000, 500000).build())
                .build();
    }

    static CashProfile byn() {
        // No alternative codes are added. Note lengths run from 135 to 159 at a fixed width of 72.
        // The notes' final values total 50+40+10=100 and the coins' total 20+50+30=100, a split
        // each profile in this class keeps.
        return new CashProfileBuilder("BYN", new Locale("ru", "BY"))
                .addNote(550, 500, new Dimensions2(135, 72), true, 50)
                .addNote(551, 1000, new Dimensions2(139, 72), true, 40)
                .addNote(552, 2000, new Dimensions2(139, 72), true, 10)
                .addNote(553, 5000, new Dimensions2(147, 72), true, 0)
                .addNote(554, 10000, new Dimensions2(151, 72), false, 0)
                .addNote(555, 20000, new Dimensions2(155, 72), false, 0)
                .addNote(556, 50000, new Dimensions2(159, 72), false, 0)
                .addCoin(565, 1, false, 0)
                .addCoin(566, 2, false, 0)
                .addCoin(567, 5, false, 0)
                .addCoin(568, 10, true, 20)
                .addCoin(569, 20, true, 50)
                .addCoin(570, 50, true, 30)
                .addCoin(571, 100, false, 0)
                .addCoin(572, 200, false, 0)
                .build();
    }

    static CashProfile vnd() {
        // The second arguments here go far higher than in other profiles, up to 50000000, which is
        // still an int literal well below Integer.MAX_VALUE. Coin 637 is the only flagged coin
        // with a non-zero value and carries the coins' whole 100. At 60, the width of note 620 is
        // the narrowest in this class and stays above the 55 lower bound that Dimensions2
        // enforces.
        return new CashProfileBuilder("VND", new Locale("vi", "VN"))
                .addAltCode("VNM")
                .addNote(620, 1000000, new Dimensions2(132, 60), true, 40)
                .addNote(621, 2000000, new Dimensions2(136, 65), true, 25)
                .addNote(622, 5000000, new Dimensions2(140, 65), true, 15)
                .addNote(623, 10000000, new Dimensions2(144, 65), true, 10)
                .addNote(624, 20000000, new Dimensions2(148, 65), true, 10)
                .addNote(625, 50000000, new Dimensions2(152, 65), false, 0)
                .addCoin(635, 20000, false, 0)
                .addCoin(636, 50000, false, 0)
                .addCoin(637, 100000, true, 100)
                .addCoin(638, 200000, false, 0)
                .addCoin(639, 500000, false, 0)
                .build();
    }

    static CashProfile czk() {
        // No alternative codes are added. Note widths step from 69 to 74 at entry 523. The notes'
        // final values total 50+30+10+5+5=100, and the two flagged coins, 538 and 539, split 50
        // and 50.
        return new CashProfileBuilder("CZK", new Locale("cs", "CZ"))
                .addNote(520, 10000, new Dimensions2(140, 69), true, 50)
                .addNote(521, 20000, new Dimensions2(146, 69), true, 30)
                .addNote(522, 50000, new Dimensions2(152, 69), true, 10)
                .addNote(523, 100000, new Dimensions2(158, 74), true, 5)
                .addNote(524, 200000, new Dimensions2(164, 74), true, 5)
                .addNote(525, 500000, new Dimensions2(170, 74), false, 0)
                .addCoin(535, 100, false, 0)
                .addCoin(536, 200, false, 0)
                .addCoin(537, 500, false, 0)
                .addCoin(538, 1000, true, 50)
                .addCoin(539, 2000, true, 50)
                .addCoin(540, 5000, false, 0)
                .build();
    }

    static CashProfile usd() {
        // All seven notes share one 156x66 size, so their Dimensions2 objects are equal under
        // equals and hashCode, and only their other arguments tell them apart. Notes 165 and 166
        // are unflagged with 0. The flagged notes total 50+30+10+5+5=100, and the coins total
        // 20+30+50=100.
        return new CashProfileBuilder("USD", new Locale("en", "US"))
                .addAltCode("USA")
                .addNote(160, 100, new Dimensions2(156, 66), true, 50)
                .addNote(161, 200, new Dimensions2(156, 66), true, 30)
                .addNote(162, 500, new Dimensions2(156, 66), true, 10)
                .addNote(163, 1000, new Dimensions2(156, 66), true, 5)
                .addNote(164, 2000, new Dimensions2(156, 66), true, 5)
                .addNote(165, 5000, new Dimensions2(156, 66), false, 0)
                .addNote(166, 10000, new Dimensions2(156, 66), false, 0)
                .addCoin(175, 1, false, 0)
                .addCoin(176, 5, true, 20)
                .addCoin(177, 10, true, 30)
                .addCoin(178, 25, true, 50)
                .addCoin(179, 50, false, 0)
                .addCoin(180, 100, false, 0)
                .build();
    }

    static CashProfile eur() {
        // The alternative code "EU" has two letters. Note 134 is flagged yet carries 0, so in this
        // data the flag and the final value vary independently. The notes total 60+30+5+5=100 and
        // the coins 35+50+15=100. Widths rise to 82 and then hold there for the three highest
        // notes.
        return new CashProfileBuilder("EUR", new Locale("de", "DE"))
                .addAltCode("EU")
                .addNote(130, 500, new Dimensions2(120, 62), true, 60)
                .addNote(131, 1000, new Dimensions2(127, 67), true, 30)
                .addNote(132, 2000, new Dimensions2(133, 72), true, 5)
                .addNote(133, 5000, new Dimensions2(140, 77), true, 5)
                .addNote(134, 10000, new Dimensions2(147, 82), true, 0)
                .addNote(135, 20000, new Dimensions2(153, 82), false, 0)
                .addNote(136, 50000, new Dimensions2(160, 82), false, 0)
                .addCoin(145, 1, false, 0)
                .addCoin(146, 2, false, 0)
                .addCoin(147, 5, true, 35)
                .addCoin(148, 10, true, 50)
                .addCoin(149, 20, true, 15)
                .addCoin(150, 50, false, 0)
                .addCoin(151, 100, false, 0)
                .addCoin(152, 200, false, 0)
                .build();
    }

    static CashProfile uah() {
        // Unflagged notes 195 to 198 still carry non-zero final values (30, 10, 5 and 5), while
        // the first three flagged notes carry 0. Only by counting every note does the total reach
        // 15+35+30+10+5+5=100. The coins split 30 and 70. The length of 118 for notes 190 to 192
        // is the shortest in this class, above the 110 minimum.
        return new CashProfileBuilder("UAH", new Locale("uk", "UA"))
                .addAltCode("UKR")
                .addNote(190, 100, new Dimensions2(118, 63), true, 0)
                .addNote(191, 200, new Dimensions2(118, 63), true, 0)
                .addNote(192, 500, new Dimensions2(118, 63), true, 0)
                .addNote(193, 1000, new Dimensions2(124, 66), true, 15)
                .addNote(194, 2000, new Dimensions2(130, 69), true, 35)
                .addNote(195, 5000, new Dimensions2(136, 72), false, 30)
                .addNote(196, 10000, new Dimensions2(142, 75), false, 10)
                .addNote(197, 20000, new Dimensions2(148, 75), false, 5)
                .addNote(198, 50000, new Dimensions2(154, 75), false, 5)
                .addNote(199, 100000, new Dimensions2(160, 75), false, 0)
                .addCoin(205, 1, false, 0)
                .addCoin(206, 2, false, 0)
                .addCoin(207, 5, false, 0)
                .addCoin(208, 10, false, 0)
                .addCoin(209, 25, false, 0)
                .addCoin(210, 50, true, 30)
                .addCoin(211, 100, true, 70)
                .build();
    }

    static CashProfile kzt() {
        // CurrencyFormatter takes the non-null template path for this profile: it divides the raw
        // value by getScale() and hands the result to MessageFormat. If getScale() returns 100, a
        // value of 1234500 becomes 12345.0, and the pattern ###,### renders it as 12,345 KZT,
        // grouped with the locale's separator and with no fraction. The notes total 50+30+20=100
        // and the coins 30+50+20=100.
        return new CashProfileBuilder("KZT", new Locale("kz", "KZ"))
                .addAltCode("KAZ")
                .addNote(220, 20000, new Dimensions2(126, 64), false, 0)
                .addNote(221, 50000, new Dimensions2(130, 67), true, 50)
                .addNote(222, 100000, new Dimensions2(134, 70), true, 30)
                .addNote(223, 200000, new Dimensions2(139, 73), true, 20)
                .addNote(224, 500000, new Dimensions2(144, 76), true, 0)
                .addNote(225, 1000000, new Dimensions2(149, 79), false, 0)
                .addNote(226, 2000000, new Dimensions2(155, 79), false, 0)
                .addCoin(235, 100, false, 0)
                .addCoin(236, 200, false, 0)
                .addCoin(237, 500, false, 0)
                .addCoin(238, 1000, false, 0)
                .addCoin(239, 2000, true, 30)
                .addCoin(240, 5000, true, 50)
                .addCoin(241, 10000, true, 20)
                .setTemplate("{0,number,###,###} KZT")
                .setCoinScale(100)
                .build();
    }

    static CashProfile myr() {
        // Coin 608 is the only flagged coin and holds the whole 100 on the coin side. The notes
        // total 50+30+20=100, with flagged notes 580 and 584 at 0. Note 585 keeps the 145 length
        // of note 584 but is wider, 69 against 65.
        return new CashProfileBuilder("MYR", new Locale("my", "MY"))
                .addAltCode("MYS")
                .addNote(580, 100, new Dimensions2(120, 65), true, 0)
                .addNote(581, 200, new Dimensions2(130, 65), true, 50)
                .addNote(582, 500, new Dimensions2(135, 65), true, 30)
                .addNote(583, 1000, new Dimensions2(140, 65), true, 20)
                .addNote(584, 5000, new Dimensions2(145, 65), true, 0)
                .addNote(585, 10000, new Dimensions2(145, 69), false, 0)
                .addCoin(605, 1, false, 0)
                .addCoin(606, 5, false, 0)
                .addCoin(607, 10, false, 0)
                .addCoin(608, 20, true, 100)
                .addCoin(609, 50, false, 0)
                .build();
    }

    static CashProfile azn() {
        // Every note except the last two is flagged. The notes' final values total
        // 45+35+10+10=100, and the four flagged coins total 10+20+50+20=100. Note lengths grow by
        // 7 from 120 to 155 and then by 5 to 160.
        return new CashProfileBuilder("AZN", new Locale("az", "AZ"))
                .addNote(280, 100, new Dimensions2(120, 70), true, 45)
                .addNote(281, 500, new Dimensions2(127, 70), true, 35)
                .addNote(282, 1000, new Dimensions2(134, 70), true, 10)
                .addNote(283, 2000, new Dimensions2(141, 70), true, 10)
                .addNote(284, 5000, new Dimensions2(148, 70), true, 0)
                .addNote(285, 10000, new Dimensions2(155, 70), false, 0)
                .addNote(286, 20000, new Dimensions2(160, 70), false, 0)
                .addCoin(295, 1, false, 0)
                .addCoin(296, 3, false, 0)
                .addCoin(297, 5, true, 10)
                .addCoin(298, 10, true, 20)
                .addCoin(299, 20, true, 50)
                .addCoin(300, 50, true, 20)
                .build();
    }

    static CashProfile dop() {
        // No coin is flagged, yet coin 683 carries the coins' whole 100. Notes 674 and 675 split
        // 50 and 50. Every note uses one 156x67 size, as do the notes of the PLN, GBP, BRL, SGD
        // and KGS profiles that follow.
        return new CashProfileBuilder("DOP", new Locale("es", "DO"))
                .addNote(670, 5000, new Dimensions2(156, 67), true, 0)
                .addNote(671, 10000, new Dimensions2(156, 67), true, 0)
                .addNote(672, 20000, new Dimensions2(156, 67), true, 0)
                .addNote(673, 50000, new Dimensions2(156, 67), true, 0)
                .addNote(674, 100000, new Dimensions2(156, 67), true, 50)
                .addNote(675, 200000, new Dimensions2(156, 67), true, 50)
                .addCoin(680, 100, false, 0)
                .addCoin(681, 500, false, 0)
                .addCoin(682, 1000, false, 0)
                .addCoin(683, 2500, false, 100)
                .build();
    }

    static CashProfile pln() {
        // The alternative code is POL. The notes' 100 is split 50 and 50 between 713 and 714. On
        // the coin side no coin is flagged, and unflagged coin 728 carries the 100.
        return new CashProfileBuilder("PLN", new Locale("pl", "PL"))
                .addAltCode("POL")
                .addNote(710, 1000, new Dimensions2(156, 67), true, 0)
                .addNote(711, 2000, new Dimensions2(156, 67), true, 0)
                .addNote(712, 5000, new Dimensions2(156, 67), true, 0)
                .addNote(713, 10000, new Dimensions2(156, 67), true, 50)
                .addNote(714, 20000, new Dimensions2(156, 67), true, 50)
                .addCoin(726, 100, false, 0)
                .addCoin(727, 200, false, 0)
                .addCoin(728, 500, false, 100)
                .build();
    }

    static CashProfile gbp() {
        // Coins are added in descending order of their second argument, from 200 down to 1, the
        // reverse of most profiles here. Unflagged coin 760 carries the coins' 100, and note 753
        // carries the notes' whole 100.
        return new CashProfileBuilder("GBP", new Locale("en", "GB"))
                .addNote(750, 500, new Dimensions2(156, 67), true, 0)
                .addNote(751, 1000, new Dimensions2(156, 67), true, 0)
                .addNote(752, 2000, new Dimensions2(156, 67), true, 0)
                .addNote(753, 5000, new Dimensions2(156, 67), true, 100)
                .addCoin(760, 200, false, 100)
                .addCoin(761, 100, false, 0)
                .addCoin(762, 50, false, 0)
                .addCoin(763, 25, false, 0)
                .addCoin(764, 20, false, 0)
                .addCoin(765, 10, false, 0)
                .addCoin(766, 5, false, 0)
                .addCoin(767, 2, false, 0)
                .addCoin(768, 1, false, 0)
                .build();
    }

    static CashProfile brl() {
        // Every note is flagged and no coin is. Note 786 carries the notes' whole 100, and
        // unflagged coin 795 carries the coins' whole 100.
        return new CashProfileBuilder("BRL", new Locale("pt", "BR"))
                .addNote(780, 100, new Dimensions2(156, 67), true, 0)
                .addNote(781, 200, new Dimensions2(156, 67), true, 0)
                .addNote(782, 500, new Dimensions2(156, 67), true, 0)
                .addNote(783, 1000, new Dimensions2(156, 67), true, 0)
                .addNote(784, 2000, new Dimensions2(156, 67), true, 0)
                .addNote(785, 5000, new Dimensions2(156, 67), true, 0)
                .addNote(786, 10000, new Dimensions2(156, 67), true, 100)
                .addCoin(790, 1, false, 0)
                .addCoin(791, 5, false, 0)
                .addCoin(792, 10, false, 0)
                .addCoin(793, 25, false, 0)
                .addCoin(794, 50, false, 0)
                .addCoin(795, 100, false, 100)
                .build();
    }

    static CashProfile sgd() {
        // Every note is flagged, including 806 and 807 with second arguments of 100000 and
        // 1000000, but only 805 carries a non-zero final value (100). Unflagged coin 815 carries
        // the coins' 100.
        return new CashProfileBuilder("SGD", new Locale("en", "SG"))
                .addNote(800, 100, new Dimensions2(156, 67), true, 0)
                .addNote(801, 200, new Dimensions2(156, 67), true, 0)
                .addNote(802, 500, new Dimensions2(156, 67), true, 0)
                .addNote(803, 1000, new Dimensions2(156, 67), true, 0)
                .addNote(804, 5000, new Dimensions2(156, 67), true, 0)
                .addNote(805, 10000, new Dimensions2(156, 67), true, 100)
                .addNote(806, 100000, new Dimensions2(156, 67), true, 0)
                .addNote(807, 1000000, new Dimensions2(156, 67), true, 0)
                .addCoin(810, 1, false, 0)
                .addCoin(811, 5, false, 0)
                .addCoin(812, 10, false, 0)
                .addCoin(813, 20, false, 0)
                .addCoin(814, 50, false, 0)
                .addCoin(815, 100, false, 100)
                .build();
    }

    static CashProfile kgs() {
        // Entry 500 (200000) is added after entry 499 (500000), which is out of order by second
        // argument. Unflagged notes 496 and 497 carry 20 and 10, so the notes' total of
        // 10+20+40+20+10=100 spans flagged and unflagged entries. Unflagged coin 508 carries the
        // coins' 100.
        return new CashProfileBuilder("KGS", new Locale("kg", "KG"))
                .addNote(493, 2000, new Dimensions2(156, 67), true, 10)
                .addNote(494, 5000, new Dimensions2(156, 67), true, 20)
                .addNote(495, 10000, new Dimensions2(156, 67), true, 40)
                .addNote(496, 20000, new Dimensions2(156, 67), false, 20)
                .addNote(497, 50000, new Dimensions2(156, 67), false, 10)
                .addNote(498, 100000, new Dimensions2(156, 67), false, 0)
                .addNote(499, 500000, new Dimensions2(156, 67), false, 0)
                .addNote(500, 200000, new Dimensions2(156, 67), false, 0)
                .addCoin(505, 1, false, 0)
                .addCoin(506, 3, false, 0)
                .addCoin(507, 5, false, 0)
                .addCoin(508, 10, false, 100)
                .build();
    }
}
