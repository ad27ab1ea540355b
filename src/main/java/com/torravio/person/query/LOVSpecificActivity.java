/*
 * Pages activity codes and descriptions filtered by code and description patterns, choosing
 * between two native queries according to the activity criterion. execute calls setFilters, which
 * reads four criteria from the table aliased TEMP into instance fields, puts "%%" in place of
 * nulls and stores the page number. executeQuery then picks and binds a query from those fields,
 * so it depends on setFilters running first. ScrollToPage copies the two columns into the TEMP
 * table.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LOVSpecificActivity extends QueryCommand
{
  /**
   * Holds the 1-based page number; each setFilters call overwrites it.
   */
  private Integer npg = Integer.valueOf(1);
  public String sQL1 = "Select a.codigoactividad, a.descripcion from   tcodigosactividad a  where a.fhasta = :fhasta and a.codigoactividad like :codigoactividad and a.descripcion like :descripcion order by a.codigoactividad ";
  /**
   * This query links activity codes through industry codes to activities of the given activity and
   * person type. Descriptions are taken in the activity's language, and every table is read at the
   * same fhasta.
   */
  public String sQL2 = "Select a.codigoactividad, b.descripcion  from   tcodigosactividadid a, tcodigosactividad b, tcodigosindustriaid c, tactividadesid g, tactividades h where a.codigoactividad = b.codigoactividad and g.cactividad = h.cactividad and a.codigoindustria = c.codigoindustria and c.cactividad = g.cactividad and c.ctipopersona = g.ctipopersona and g.cactividad= :cactividad and h.ctipopersona = :ctipopersona and h.cidioma = b.cidioma and b.fhasta = :fhasta and h.fhasta = :fhasta and a.codigoactividad like :codigoactividad and b.descripcion like :descripcion order by a.codigoactividad ";
  private String cactividad = null;
  private String ctipopersona = null;
  private String codigoactividad = null;
  private String descripcion = null;

  public Detail execute(Detail detail) throws Exception
  {
    setFilters(detail);
    return detail;
  }

  private void setFilters(Detail detail) throws Exception
  {
    // The table is found by alias rather than by name.
    Table temp = detail.findTableByAlias("TEMP");
    this.cactividad = ((String)
      temp.findCriterionByName("CACTIVIDAD").getValue());
    this.ctipopersona = ((String)
      temp.findCriterionByName("CTIPOPERSONA").getValue());
    this.codigoactividad = ((String)
      temp.findCriterionByName("CODIGOACTIVIDAD").getValue());
    this.descripcion = ((String)
      temp.findCriterionByName("DESCRIPCION").getValue());
    // As a LIKE pattern, "%%" accepts any value, so an absent code or description criterion does
    // not narrow the result.
    if (this.cactividad == null) {
      this.cactividad = "%%";
    }
    if (this.ctipopersona == null) {
      this.ctipopersona = "%%";
    }
    if (this.codigoactividad == null) {
      this.codigoactividad = "%%";
    }
    if (this.descripcion == null) {
      this.descripcion = "%%";
    }

    this.npg = temp.getPageNumber();
    executeQuery(temp);
  }

  private void executeQuery(Table temp)
    throws Exception
  {
    SQLQuery query;
    // Activities S01 to S05 use sQL1, which filters only on code and description and ignores the
    // person type. Every other value goes through the joined sQL2.
    if ((this.cactividad.equals("S01")) || (this.cactividad.equals("S02")) || (this.cactividad.equals("S03")) || (this.cactividad.equals("S04")) || (this.cactividad.equals("S05")))
    {
      query = Helper.createSQLQuery(this.sQL1);
      query.setTimestamp("fhasta", 
        ApplicationDates.getDefaultExpiryTimestamp());
      query.setString("codigoactividad", this.codigoactividad);
      query.setString("descripcion", this.descripcion);
    }
    else
    {
      query = Helper.createSQLQuery(this.sQL2);
      query.setTimestamp("fhasta", 
        ApplicationDates.getDefaultExpiryTimestamp());
      query.setString("cactividad", this.cactividad);
      query.setString("ctipopersona", this.ctipopersona);
      query.setString("codigoactividad", this.codigoactividad);
      query.setString("descripcion", this.descripcion);
    }

    // The page size is fixed at 10 rows, whatever the table requests. npg 1 starts at row 0, and
    // npg 3 returns rows 20 to 29.
    query.setMaxResults(10);
    query.setFirstResult((this.npg.intValue() - 1) * 10);
    ScrollableResults rs = null;
    rs = query.scroll();

    String[] pColumns = { 
      "CODIGOACTIVIDAD", 
      "DESCRIPCION" };

    new ScrollToPage(rs, temp, pColumns);
  }
}
