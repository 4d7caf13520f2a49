/*
 * Turns loosely typed values such as boxed numbers, strings or any object with a toString() into
 * primitives, and converts dotted IPv4 text to and from a long. Each numeric converter checks
 * Long, Integer, Short, Byte and Double in that order and narrows or widens with the matching
 * xxxValue() call. Any other type is parsed from its toString(), and a parse failure is swallowed,
 * so the caller's default is returned. The one-argument overloads pass NULL_RETURN as that
 * default, and toBool builds on toInt.
 */
package com.quariren.cszs.control;

import java.math.BigDecimal;

/**
 * <p>Title: TypeUtil.java</p> 
 * <p>Description: 类型转换工具类</p>
 */
public class TypeUtil {
	/** Null返回值 */
	private static final byte NULL_RETURN = 0;
	
	/**
	 * 字符型转换
	 * @param in_val 待转换参数
	 * @return
	 */
	public static String toStr(Object in_val) {
		// A null value gives an empty string rather than the text "null".
		return in_val == null ? "" : in_val.toString(); 
	}

	public static int toInt(Object in_val) {
		return toInt(in_val, NULL_RETURN);
	}
	
	/**
	 * Int转换
	 * @param in_val 待转换参数
	 * @param in_nullReturn Null返回值
	 * @return
	 */
	public static int toInt(Object in_val,int in_nullReturn) {
		int returnValue = in_nullReturn;
		if (in_val != null) {
			// Boxed values are narrowed, not range-checked: Long 4294967297L keeps its low 32 bits
			// and gives 1, and Double 3.9 gives 3. A Float 2.5f is not matched here, so it falls
			// to parsing "2.5", which fails and returns the default.
			if (in_val instanceof Long) {
				returnValue = ((Long)in_val).intValue();
			} else if (in_val instanceof Integer) {
				returnValue = (Integer)in_val;
			} else if (in_val instanceof Short) {
				returnValue = ((Short)in_val).intValue();
			} else if (in_val instanceof Byte) {
				returnValue = ((Byte)in_val).intValue();
			} else if (in_val instanceof Double){
				returnValue = ((Double)in_val).intValue();
			}else{
				try {
					// No trimming or decimals: "12" parses, but " 12", "12.0" and "" fail and
					// leave the default.
					returnValue = Integer.parseInt(in_val.toString());
				} catch (Exception e) { }
			}
		}
		return returnValue;
	}
	
	public static short toShort(Object in_val) {
		return toShort(in_val,(short)NULL_RETURN);
	}
	
	/**
	 * Short转换
	 * @param in_val 待转换参数
	 * @param in_nullReturn Null返回值
	 * @return
	 */
	public static short toShort(Object in_val,short in_nullReturn) {
		short returnValue = in_nullReturn;
		if (in_val != null) {
			if (in_val instanceof Long) {
				// shortValue keeps the low 16 bits, so Integer 70000 becomes 4464.
				returnValue = ((Long)in_val).shortValue();
			} else if (in_val instanceof Integer) {
				returnValue = ((Integer)in_val).shortValue();
			} else if (in_val instanceof Short) {
				returnValue = (Short)in_val;
			} else if (in_val instanceof Byte) {
				returnValue = ((Byte)in_val).shortValue();
			} else if (in_val instanceof Double){
				returnValue = ((Double)in_val).shortValue();
			}else{
				try {
					returnValue = Short.parseShort(in_val.toString());
				} catch (Exception e) { }
			}
		}
		return returnValue;
	}
	
	public static byte toByte(Object in_val) {
		return toByte(in_val,(byte)NULL_RETURN);
	}
	
	/**
	 * Byte转换
	 * @param in_val 待转换参数
	 * @param in_nullReturn Null返回值
	 * @return
	 */
	public static byte toByte(Object in_val,byte in_nullReturn) {
		byte returnValue = in_nullReturn;
		if (in_val != null) {
			if (in_val instanceof Long) {
				returnValue = ((Long)in_val).byteValue();
			} else if (in_val instanceof Integer) {
				returnValue = ((Integer)in_val).byteValue();
			} else if (in_val instanceof Short) {
				returnValue = ((Short)in_val).byteValue();
			} else if (in_val instanceof Byte) {
				returnValue = (Byte)in_val;
			} else if (in_val instanceof Double){
				returnValue = ((Double)in_val).byteValue();
			}else{
				try {
					// parseByte accepts only -128..127, so "200" returns the default, while
					// Integer 200 above narrows to -56.
					returnValue = Byte.parseByte(in_val.toString());
				} catch (Exception e) { }
			}
		}
		return returnValue;
	}
	
	/**
	 * Boolean转换
	 * @param in_val 待转换参数
	 * @return
	 */
	public static boolean toBool(Object in_val) {
		boolean returnValue = false;
		if (in_val != null) {
			if (in_val instanceof Boolean) {
				returnValue = (Boolean)in_val;
			}else if(toInt(in_val) == 1){
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	/**
	 * Long转换
	 * @param in_val 待转换参数
	 * @return
	 */
	public static Long toLong(Object in_val) {
		// The two-argument overload returns a primitive long, which is boxed here. Its default
		// parameter is a byte, so defaults are limited to -128..127.
		return toLong(in_val,(byte)NULL_RETURN);
	}
	
	/**
	 * Long转换
	 * @param in_val 待转换参数
	 * @param in_nullReturn Null返回值
	 * @return
	 */
	public static long toLong(Object in_val,byte in_nullReturn) {
		long returnValue = in_nullReturn;
		if (in_val != null) {
			if (in_val instanceof Long) {
				returnValue = (Long)in_val;
			} else if (in_val instanceof Integer) {
				returnValue = ((Integer)in_val).longValue();
			} else if (in_val instanceof Short) {
				returnValue = ((Short)in_val).longValue();
			} else if (in_val instanceof Byte) {
				returnValue = ((Byte)in_val).longValue();
			} else if (in_val instanceof Double) {
				// longValue truncates toward zero, and NaN becomes 0.
				returnValue = ((Double)in_val).longValue();
			} else {
				try {
					returnValue = Long.parseLong(in_val.toString());
				} catch(Exception e){}
			}
			
		}
		return returnValue;
	}
	
	public static double toDouble(Object in_val) {
		return toDouble(in_val,0.0d);
	}
	
	/**
	 * 高精度类型转换
	 * @param in_val 待转换参数
	 * @param in_nullReturn Null返回值
	 * @return
	 */
	public static double toDouble(Object in_val,double in_nullReturn) {
		double returnValue = in_nullReturn;
		// Unlike the integer converters, an empty string returns the default without trying to
		// parse it.
		if (in_val != null && !in_val.equals("")) {
			if (in_val instanceof Long) {
				returnValue = ((Long)in_val).doubleValue();
			} else if (in_val instanceof Integer) {
				returnValue = ((Integer)in_val).doubleValue();
			} else if (in_val instanceof Short) {
				returnValue = ((Short)in_val).doubleValue();
			} else if (in_val instanceof Byte) {
				returnValue = ((Byte)in_val).doubleValue();
			} else if (in_val instanceof Double) {
				returnValue = (Double)in_val;
			} else {
				try {
					returnValue = Double.parseDouble(in_val.toString());
				}catch(Exception e){}
			}
		}
		return returnValue;
	}
	
	
	
	
	/**
	 * The float result is widened to double, so "0.1" comes back as 0.10000000149011612.
	 */
	public static double toFloat(Object in_val) {
		return toFloat(in_val,0.0f);
	}
	
	/**
	 * 高精度类型转换
	 * @param in_val 待转换参数
	 * @param in_nullReturn Null返回值
	 * @return
	 */
	public static float toFloat(Object in_val,float in_nullReturn) {
		float returnValue = in_nullReturn;
		if (in_val != null && !in_val.equals("")) {
			if (in_val instanceof Long) {
				returnValue = ((Long)in_val).floatValue();
			} else if (in_val instanceof Integer) {
				returnValue = ((Integer)in_val).floatValue();
			} else if (in_val instanceof Short) {
				returnValue = ((Short)in_val).floatValue();
			} else if (in_val instanceof Byte) {
				returnValue = ((Byte)in_val).floatValue();
			} else if (in_val instanceof Double) {
				// Narrowing to float rounds to the nearest float, and values beyond the float
				// range become Infinity.
				returnValue = ((Double)in_val).floatValue();
			} else {
				try {
					returnValue = Float.parseFloat(in_val.toString());
				}catch(Exception e){}
			}
		}
		return returnValue;
	}
	
	/**
	 * 计算IP地址的Long值
	 * @param in_IP
	 * @return
	 */
	public static long ipToLong(String in_IP){
		return ipToLong(in_IP,0);
	}
	
	/**
	 * 计算IP地址的Long值
	 * @param in_IP
	 * @param in_errReturn 错误返回值
	 * @return
	 */
	public static long ipToLong(String in_IP,long in_errReturn){
		// Any exception replaces a partial sum with in_errReturn, so a half-parsed address never
		// leaks out.
		long returnValue = 0;
		try {
			// A null string, fewer than four parts or a non-numeric part throws and is caught
			// below. Parts after the fourth are ignored.
			String [] ipArry = in_IP.trim().split("\\.");
			for(int i=0; i<4; i++){
				returnValue += Math.pow(256, 3-i) *Integer.parseInt(ipArry[i]);
			}
		}catch (Exception e) {
			returnValue = in_errReturn;
		}
		return returnValue;
	}
	
	/**
	 * 计算IP地址的bigint值到String
	 * @param in_IP
	 * @return
	 */
	public static String longToIp(long in_IP){
		return longToIp(in_IP,null);
	}
	
	/**
	 * 计算IP地址的bigint值到String
	 * @param in_IP
	 * @param in_errReturn 错误返回值
	 * @return
	 */
	public static String longToIp(long in_IP,String in_errReturn){
		String returnValue = "";
		try{
			for(int i=3; i>=0; i--){
				// Octets are taken from most to least significant: for 3232235786, i=3 gives
				// 3232235786 / 16777216 = 192, and then %256 = 192. Bits above 32 are dropped by
				// the %256.
				long temp = in_IP / (long)Math.pow(256, i) % 256;
				if(i==3){
					returnValue += temp;
				}else{
					returnValue += "."+ temp;
				}
			}
		}catch(Exception e){
			returnValue = in_errReturn;
		}
		return returnValue;
	}
	
	public static double ToPrecision2(double in_Value){
		// new BigDecimal(double) keeps the exact binary value, so 2.675 (stored just below 2.675)
		// rounds to 2.67 under HALF_UP, not 2.68.
		BigDecimal data1 = new BigDecimal(in_Value);   
		data1 = data1.setScale(2,BigDecimal.ROUND_HALF_UP);   

		return data1.doubleValue();
	}
	
}
