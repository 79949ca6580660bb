-- Tabela dos obituarios (ObituarioCadastro e ObituarioCadastro_Alterar)
CREATE TABLE IF NOT EXISTS ObituarioOnLine (
    ObituarioId INT NOT NULL PRIMARY KEY,
    NomeObito VARCHAR(150),
    ConhecidoComo VARCHAR(150),
    DataObito VARCHAR(10),
    Idade VARCHAR(10),
    LocalVelorio VARCHAR(150),
    LocalSepultamento VARCHAR(150),
    CidadeSepultamento VARCHAR(100),
    HorarioSepultamento VARCHAR(5),
    DataSepultamento VARCHAR(10),
    CaminhoFoto VARCHAR(500)
) DEFAULT CHARSET = utf8mb4;
