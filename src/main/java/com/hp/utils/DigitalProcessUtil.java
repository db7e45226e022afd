package com.hp.utils;

import java.math.BigDecimal;

/**
 * 数字处理的一些方法
 *
 */
public class DigitalProcessUtil {

	/**
	 * double数据按指定小数位数的处理，四舍五入
	 * @param totalReward
	 * @param point
	 * @return
	 */
	public static double doubleTwoProcess(double totalReward, int point) {
		// BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 with point 2
		// rounds to 2.68.
		double digital = BigDecimal.valueOf(totalReward).setScale(point,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		return digital;
	}

}
