// Stand-in for the ZenlaDex platform's plot properties (not served; nothing is drawn): the properties of a series.
package eu.zenladex.gui.plot;

public interface ISeriesProperties {
  String getName();
  void setName(String name);
}
