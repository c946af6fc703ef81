/*
 * Plain bean for one shopping cart item: icon URI, quantity, unit price and title, each with a
 * getter and setter.
 */
package com.seldevo.zshy.frame.act.domain;

/**
 * 购物车中的商品
 */
public class Produce {
	private String iconUri;
	private int number;
	private double price;
	private String title;

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
