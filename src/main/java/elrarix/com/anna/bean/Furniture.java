/*
 * Pairs a furniture name with its price, both held as strings.
 */
package elrarix.com.anna.bean;

/**
 * 家具
 */

public class Furniture {
  
    

    private String name;
    private String price;

}
