package ie.galrirel.example;

import ie.galrirel.JData.DBConnection;
import ie.galrirel.JData.Helper;
import ie.galrirel.beans.Reportable;
import ie.galrirel.common.DCSManagementIFrame;
import ie.galrirel.common.DCSReportJfree8;
import ie.galrirel.common.DCSUtils;
import ie.galrirel.common.TableModelFromTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * Example screen: lists the errorloggingservice rows whose application name
 * contains the filter text (Load button) and is the Reportable behind its
 * report toolbar.
 */
public class ErrorLogScreen extends DCSManagementIFrame implements Reportable {

	private JTextField application = new JTextField(12);

	public ErrorLogScreen() {
		super();
		init();
	}

	public void init() {
		setTitle("Error log");
		setTableTitle("errorloggingservice");
		JPanel filter = new JPanel();
		filter.add(new JLabel("Application"));
		filter.add(application);
		addFilterPane(filter);
		setReportSource(this);
		setSize(700, 400);
	}

	public TableModel buildModel() {
		try {
			PreparedStatement ps = DBConnection.getConnection().prepareStatement("select id, date_created, application_name, message"
					+ " from errorloggingservice where coalesce(application_name, '') like ? order by id");
			ps.setString(1, "%" + application.getText().trim() + "%");
			ResultSet rs = Helper.executeQuery(ps);
			try {
				return Helper.buildTM(rs, new String[] { "id", "date_created", "application_name", "message" },
						new String[] { "id" }, new String[] { "id", "date_created", "application_name", "message" });
			} finally {
				DCSUtils.killResultSet(rs);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The rows as the table shows them (sorted), in ErrorLogReport; the column
	 * names are the report's field names.
	 */
	public DCSReportJfree8 getReport() {
		DCSReportJfree8 report = new ErrorLogReport();
		report.setTableModel(new TableModelFromTable(getTable()).getSortedModel());
		return report;
	}
}
