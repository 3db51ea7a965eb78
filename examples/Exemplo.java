/*
 * Runs the library end to end from main: three address coverage queries through Gis, a listing of
 * ADSL cabinets with each one's availability, two reservations on the same cabinet, and one e-mail
 * built from an HTML template. cobertura gives a fresh Gis the locality code, street code and
 * number before temCobertura, then prints the result fields. The e-mail is assembled in order:
 * sender, subject, template file, then the values added with addMensagem, the last of which is the
 * HTML table from montaTabelaDados.
 */
import com.selsafen.gis.ConsultaAdsl;
import com.selsafen.gis.Gis;
import com.selsafen.gis.ReservaAdsl;
import com.selsafen.mail.EnviaEmailTemplate;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Exemplo da biblioteca, com os stand-ins no ar (stubs/start):
 *   ./run examples/Exemplo.java
 * Cobertura de enderecos (GIS), armarios ADSL e um e-mail de template.
 */
public class Exemplo {

	public static void main(String[] args) throws Exception {
		cobertura("endereco com cobertura", "41000", "10001", "100");
		cobertura("cidade nova", "41119", "0", "10");
		cobertura("endereco nao encontrado", "41000", "10002", "50");

		// The no-argument ConsultaAdsl is used only to list cabinets; availability is asked of a
		// ConsultaAdsl built with one cabinet name.
		ConsultaAdsl consulta = new ConsultaAdsl();
		Vector armarios = consulta.listaDeArmarios();
		System.out.println("Armarios: " + armarios);
		for (int i = 0; i < armarios.size(); i++) {
			ConsultaAdsl c = new ConsultaAdsl((String) armarios.get(i));
			System.out.println("Disponibilidade de " + armarios.get(i) + ": " + c.verificaDisponibilidade());
		}
		System.out.println("Reserva em PRCTBAO0003: " + new ReservaAdsl("PRCTBAO0003", "OS-1001").realizaReserva());
		// Same cabinet with a different order, so this second reservation shows what happens once
		// the first has taken a slot.
		System.out.println("Nova reserva em PRCTBAO0003: " + new ReservaAdsl("PRCTBAO0003", "OS-1002").realizaReserva());

		EnviaEmailTemplate mail = new EnviaEmailTemplate();
		mail.setRemetente("Viability", "remetente@empresa.example");
		mail.setSubject("Abertura de Cotacao");
		mail.setArquivoTemplate("examples/aviso.html");
		mail.addMensagem("TESTE CLIENTE");
		mail.addMensagem("1-PDD");
		Vector nomes = new Vector();
		Hashtable dados = new Hashtable();
		// The NN_ prefix of each key is not shown in the table, and a hyphen in the name is shown
		// as a space; keys 97 to 99 carry empty values.
		String[][] campos = {{"01_Nome-Cliente", "TESTE CLIENTE"}, {"02_Plano", "Banda larga <10M>"},
				{"03_Cidade", "CURITIBA"}, {"97_x", ""}, {"98_y", ""}, {"99_z", ""}};
		for (int i = 0; i < campos.length; i++) {
			nomes.add(campos[i][0]);
			dados.put(campos[i][0], campos[i][1]);
		}
		mail.addMensagem(mail.montaTabelaDados(nomes, dados));
		mail.addRecipient("eu", "usuario@empresa.example");
		mail.addRecipientCCO("copia@empresa.example");
		mail.send();
		// Ends the JVM even if non-daemon threads are still running after the mail is sent.
		System.exit(0);
	}

	static void cobertura(String caso, String localidade, String logradouro, String numero) throws Exception {
		Gis gis = new Gis();
		gis.setCodLocalidade(localidade);
		gis.setCodLogradouro(logradouro);
		gis.setNumero(numero);
		boolean cobertura = gis.temCobertura();
		System.out.println(caso + ": cobertura=" + cobertura + " tecnologia=" + gis.getTecnologia()
				+ " armario=" + gis.getArmarioOtico() + " erro=" + gis.getErrorCode());
		// analiseCodigoOperacao is only asked for when there is no coverage and an operation code
		// was returned.
		if (!cobertura && gis.getCodigoOperacao() != null)
			System.out.println("  codigo " + gis.getCodigoOperacao() + ": " + gis.analiseCodigoOperacao());
	}
}
