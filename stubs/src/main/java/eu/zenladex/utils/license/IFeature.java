// Stand-in for the ZenlaDex licence client's feature answers (the licence server is not here).
package eu.zenladex.utils.license;

public interface IFeature {
  enum ANSWER {
    AVAILABLE, NOT_AVAILABLE
  }
}
