// Stand-in for the ZenlaDex licence client's full licence (the licence server is not here).
package eu.zenladex.utils.license;

public interface ILicenseFull extends AutoCloseable {
  boolean existValidBasket(String basket, String version);

  IFeature.ANSWER lockTokens(String basket, String version, int count);
}
