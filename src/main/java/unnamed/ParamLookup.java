package unnamed;

/** 参数转换器*/
public final class ParamLookup {
	/**参数对照组*/
	private ColorMap map = new ColorMap();
	
	/**
	 * 构造参数转换器
	 * @param arry 参数对照组，键和值成对排列
	 */
	public ParamLookup(int itemCount, String parameterName, String errorMessage, String[] arry) {
		for(int m = 0; m < arry.length; m += 2){
			if(arry[m] == null || arry[m + 1] == null)
				continue;
			
			this.map.put(arry[m], arry[m + 1]);
		}
	}
	
	/**
	 * 根据参数获得对照值
	 * @param k 首选参数
	 * @param d 备用参数，首选参数无对照值时使用
	 * @return 对照值
	 */
	public final String lookup(String k, String d){
		String value = null;
		if(k == null && d == null) return null;
		if(k != null)
			value = (String) map.get(k);
		if(d != null && value == null)
			value = (String) map.get(d);
		return value;
	}
}
