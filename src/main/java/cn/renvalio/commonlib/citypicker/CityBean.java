/*
 * Holds one country entry: name, dialing code, id, default and hot flags, grouping first word and
 * an optional hot tag. The copy constructor copies every field except the tag. It then sets the
 * tag from a string resource, which is how CityAdapter's hot-group copies differ from the
 * originals.
 */
package cn.renvalio.commonlib.citypicker;

import cn.renvalio.commonlib.App;
import cn.renvalio.login.R;

public class CityBean {

    private String countryName;
    private int countryCode;
    /**
     * A value of 1 marks the default country, which CityManager reads after a fetch.
     */
    private int defaulted;
    /**
     * A value of 1 makes CityAdapter put a copy of this entry into its hot group.
     */
    private int hot;
    private String firstWord;
    private int countryId;
    private String hotTag;

    /**
     * Needs App.appContext to be set. The source's own hotTag is never copied; the copy always
     * gets the resource string.
     */
    public CityBean(CityBean city) {
        this.countryName = city.getCountryName();
        this.countryCode = city.getCountryCode();
        this.defaulted = city.getDefaulted();
        this.hot = city.getHot();
        this.firstWord = city.getFirstWord();
        this.countryId = city.getCountryId();
        hotTag = App.appContext.getString(R.string.re_men);
    }

    public CityBean() {
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public int getDefaulted() {
        return defaulted;
    }

    public void setDefaulted(int defaulted) {
        this.defaulted = defaulted;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getHotTag() {
        return hotTag;
    }

    public void setHotTag(String hotTag) {
        this.hotTag = hotTag;
    }

    @Override
    public String toString() {
        return "CityBean{" +
                "countryName='" + countryName + '\'' +
                ", countryCode=" + countryCode +
                ", defaulted=" + defaulted +
                ", hot=" + hot +
                ", firstWord='" + firstWord + '\'' +
                ", countryId=" + countryId +
                ", hotTag='" + hotTag + '\'' +
                '}';
    }
}
