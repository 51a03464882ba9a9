package unnamed;

/** 参数转换器*/
public final class ParamLookup {
	/**参数对照组*/
	private HashMap map = new HashMap();
	
	/**
	 * 构造参数转换器
	 * @param pairs 参数对照组，键和值成对排列
	 */
	public ParamLookup(int itemCount, String parameterName, String errorMessage, String[] pairs) {
		// Pairs are read as key then value, so an odd length reads past the end. A pair with a
		// null side is skipped, and a repeated key keeps its last value.
		for(int i = 0; i < pairs.length; i += 2){
			if(pairs[i] == null || pairs[i + 1] == null)
				continue;
			
			this.map.put(pairs[i], pairs[i + 1]);
		}
	}
	
	/**
	 * 根据参数获得对照值
	 * @param key 首选参数
	 * @param fallbackKey 备用参数，首选参数无对照值时使用
	 * @return 对照值
	 */
	public final String lookup(String key, String fallbackKey){
		String value = null;
		if(key == null && fallbackKey == null) return null;
		if(key != null)
			value = (String) map.get(key);
		// The fallback key is used only when the first key is null or has no mapping.
		if(fallbackKey != null && value == null)
			value = (String) map.get(fallbackKey);
		return value;
	}
}
