/*
 * Plain mutable holder with no logic: every value is kept as the string it was given, and id can
 * be set but has no getter here.
 */
package br.com.fenrator.arenago.domain;

/**
 * One recorded change of the device clock or time zone (table data). latitude and longitude hold
 * the GMT offsets before and after the change.
 */
public class AlteracaoData {

    private int id;
    /**
     * Device time before the change, as a string; no format is enforced here.
     */
    private String dataAntes;
    private String latitude;
    private String longitude;
    /**
     * Device time after the change, in the same unchecked string form.
     */
    private String dataDepois;

    public void setId(int id) {
        this.id = id;
    }

    public String getDataAntes() {
        return dataAntes;
    }

    public void setDataAntes(String dataAntes) {
        this.dataAntes = dataAntes;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDataDepois() {
        return dataDepois;
    }

    public void setDataDepois(String dataDepois) {
        this.dataDepois = dataDepois;
    }
}
