package elrarix.com.anna.bean;

/**
 * 家具信息（分类商品页的列表声明了此类型，尚未取用任何字段）
 */
public class FurnitureInfo {
}
