package com.selnedor.common;

/**
 * Details of one in-app product. Only the type is used: GameActivityBaseCore.getProductInfo
 * answers null, as no store is attached.
 */
public class ProductInfo {
}
