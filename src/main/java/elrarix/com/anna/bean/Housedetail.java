/*
 * Serializable holder for one house's details: a name and a descriptive name, a list of
 * Housefurniture entries, an integer maximum score and a unit price as a double. Each setter
 * stores its argument without checks.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;
import java.util.List;

public class Housedetail implements Serializable{
    private String housename;
    /**
     * Java serialization also writes this list, so its runtime class and every element in it must
     * be serializable or writing the object fails.
     */
    private List<Housefurniture> houseval;
    private int maxscore;
    private String namedetail;
    private double unitprice;

    public int getMaxscore() {
        return maxscore;
    }

    public void setMaxscore(int maxscore) {
        this.maxscore = maxscore;
    }

    public double getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(double unitprice) {
        this.unitprice = unitprice;
    }

    public String getNamedetail() {
        return namedetail;
    }

    public void setNamedetail(String namedetail) {
        this.namedetail = namedetail;
    }

    

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    public List<Housefurniture> getHouseval() {
        return houseval;
    }

    public void setHouseval(List<Housefurniture> houseval) {
        this.houseval = houseval;
    }
}
