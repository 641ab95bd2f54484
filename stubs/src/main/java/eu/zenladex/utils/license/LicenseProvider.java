// Stand-in for the ZenlaDex licence client (the licence server is not here): it always refuses,
// no basket is valid and no token is available, whatever the key, setting or date.
package eu.zenladex.utils.license;

public class LicenseProvider {
  public String getVersion() {
    return "1.0.0";
  }

  public ILicenseFull getFullLicense() {
    return new ILicenseFull() {
      @Override
      public boolean existValidBasket(String basket, String version) {
        return false;
      }

      @Override
      public IFeature.ANSWER lockTokens(String basket, String version, int count) {
        return IFeature.ANSWER.NOT_AVAILABLE;
      }

      @Override
      public void close() {
      }
    };
  }
}
