package account.city;

import cn.com.cybetix.pick.app.account.city.entity.City;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface CityCallback {
    /**
     * Do work when the city is selected
     *
     * @param city the selected city
     */
    void onCitySelected(City city);
}
